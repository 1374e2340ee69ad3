package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that names a commit: a ref (NamedRef) or a commit itself (RemoteRevision).
 */
public interface RevisionRef {
    /** The text Git resolves to the commit: a full ref name or a commit id. */
    @NotNull String getExpression();
}
