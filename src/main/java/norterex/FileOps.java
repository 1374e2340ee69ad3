package norterex;

import java.io.File;
import java.nio.file.StandardCopyOption;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * File operations, through JGit's FileUtils.
 */
public final class FileOps {
    private FileOps() {
    }

    @SneakyThrows
    public static void ensureDirectory(@NotNull File directory) {
        FileUtils.mkdirs(directory, true);
    }

    /**
     * Moves the file over the target, replacing it.
     */
    @SneakyThrows
    public static void moveFile(@NotNull File from, @NotNull File to) {
        FileUtils.rename(from, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes the file or directory with all it holds; a missing one is no error.
     */
    @SneakyThrows
    public static void deleteRecursively(@NotNull File file) {
        FileUtils.delete(file, FileUtils.RECURSIVE | FileUtils.SKIP_MISSING);
    }
}
