package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * An order of paths.
 */
public final class PathOrder implements Comparator<FilePath> {
    /**
     * By the path strings as they are, which puts every ancestor before its descendants.
     */
    public static final PathOrder DEFAULT = new PathOrder();

    private PathOrder() {
    }

    @Override
    public int compare(@NotNull FilePath path1, @NotNull FilePath path2) {
        return FilePath.compare(path1, path2, false);
    }
}
