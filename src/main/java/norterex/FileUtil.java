package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;

import org.jetbrains.annotations.NotNull;

/**
 * Files of a working tree.
 */
public final class FileUtil {
    private FileUtil() {
    }

    @NotNull
    public static Path resolve(@NotNull Path root, @NotNull RelativePath path) {
        return root.resolve(path.toString());
    }

    /**
     * Whether the owner's executable bit is set, as Git reads it; false where files have no such bit.
     */
    public static boolean isExecutable(@NotNull Path file) {
        try {
            return Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_EXECUTE);
        } catch (UnsupportedOperationException | IOException e) {
            return false;
        }
    }
}
