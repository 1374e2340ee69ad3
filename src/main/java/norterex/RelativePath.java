package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside a repository, '/'-separated and relative to its root.
 */
public final class RelativePath {
    @NotNull
    private final String path;

    public RelativePath(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return path;
    }
}
