package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selection a tool runs on: the root of its repository and the selected files, as absolute
 * paths.
 */
public final class DiffSettings {
    @NotNull
    private final Path rootPath;
    @NotNull
    private final List<Path> files;

    public DiffSettings(@NotNull Path rootPath, @NotNull List<Path> files) {
        this.rootPath = rootPath;
        this.files = files;
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }

    @NotNull
    public List<Path> getFiles() {
        return files;
    }
}
