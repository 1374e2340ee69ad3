package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside a repository's tree, with "/" between its segments and no leading slash.
 */
public record RepoPath(@NotNull String path) {
    public static @NotNull RepoPath parse(@NotNull String path) {
        return new RepoPath(path);
    }

    /** The last segment. */
    public @NotNull String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public @NotNull String toPathString() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
