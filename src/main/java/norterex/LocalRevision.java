package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref offered as a revision, labelled with its short name.
 */
public class LocalRevision extends NamedRef implements Revision {
    public LocalRevision(@NotNull String refName) {
        super(refName);
    }

    @Override
    public @NotNull String getDisplayLabel() {
        return getLabel();
    }
}
