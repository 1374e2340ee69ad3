package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Names of file-system paths.
 */
public final class PathNames {
    private PathNames() {
    }

    /**
     * The absolute path without "." and ".." names, in the platform's form and the path's own case.
     */
    @NotNull
    public static String canonicalName(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }
}
