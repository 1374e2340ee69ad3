package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The open repository as the tools and tasks see it: its working tree root.
 */
public final class Repository {
    @NotNull
    private final Path rootPath;

    public Repository(@NotNull Path rootPath) {
        this.rootPath = rootPath;
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }
}
