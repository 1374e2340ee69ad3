package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns user-given path strings into Paths and back.
 */
public final class PathParser {
    private PathParser() {
    }

    /**
     * Null for null, and for a string that is no valid path on this system.
     */
    @Nullable
    public static Path parse(@Nullable String path) {
        try {
            return path == null ? null : Paths.get(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @NotNull
    public static String format(@NotNull Path path) {
        return path.toString();
    }
}
