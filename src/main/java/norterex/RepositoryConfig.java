package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git config of one repository (its own file over the user's and the system's), with the keys
 * that the text settings read.
 */
public final class RepositoryConfig {
    @NotNull
    private final RepoConfig config;

    private RepositoryConfig(@NotNull RepoConfig config) {
        this.config = config;
    }

    /**
     * Throws when root holds no repository.
     */
    @NotNull
    public static RepositoryConfig load(@NotNull Path root, @NotNull Settings settings) throws GitException {
        Path gitDir = RepoLayout.gitDirOf(root);
        if (!Files.isDirectory(gitDir)) {
            throw new GitException("No repository at " + root);
        }
        return new RepositoryConfig(RepoConfig.openAt(gitDir, settings));
    }

    @NotNull
    public RepoConfig getConfig() {
        return config;
    }

    @Nullable
    public String get(@NotNull ConfigKey key) {
        return config.getString(key.section, null, key.name);
    }

    /**
     * A value that is no boolean counts as false.
     */
    public boolean isIgnoreCase() {
        return getBoolean(ConfigKey.IGNORECASE);
    }

    @Nullable
    public String getEol() {
        return get(ConfigKey.EOL);
    }

    @NotNull
    public AutoCrlf getAutoCrlf() {
        if ("input".equalsIgnoreCase(get(ConfigKey.AUTOCRLF))) {
            return AutoCrlf.INPUT;
        }
        return getBoolean(ConfigKey.AUTOCRLF) ? AutoCrlf.TRUE : AutoCrlf.FALSE;
    }

    private boolean getBoolean(@NotNull ConfigKey key) {
        try {
            return config.getBoolean(key.section, null, key.name, false);
        } catch (ConfigSourceException e) {
            return false;
        }
    }
}
