package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision as the UI offers it: a ref (LocalRevision) or a commit (RemoteRevision).
 */
public interface Revision extends RevisionRef {
    /** The label shown for this revision. */
    @NotNull String getDisplayLabel();
}
