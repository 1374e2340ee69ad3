package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry found at a path of a tree: its object id and kind.
 */
public final class PathEntry {
    @NotNull
    private final Commit id;
    @NotNull
    private final EntryType type;

    public PathEntry(@NotNull Commit id, @NotNull EntryType type) {
        this.id = id;
        this.type = type;
    }

    public @NotNull Commit getId() {
        return id;
    }

    public @NotNull EntryType getType() {
        return type;
    }
}
