package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * A repository with a working tree as the diff model reads it, with the user's settings.
 */
public final class RepositoryContext {
    @NotNull private final Repository repository;
    @NotNull private final Settings settings;

    public RepositoryContext(@NotNull Repository repository, @NotNull Settings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    @NotNull
    public Path getRootPath() {
        return repository.getWorkTree().toPath();
    }

    @NotNull
    public Settings getSettings() {
        return settings;
    }

    /**
     * The config where LFS's filter driver is set up.
     */
    @NotNull
    public RepositoryConfig getLfsConfig() throws GitException {
        return RepositoryConfig.load(getRootPath(), settings);
    }
}
