/*
 * Picks one of two config backends for the whole process: useNativeConfig, read once from
 * FeatureCheck, sends every static factory either to NativeConfigFile or to FileConfig. In native
 * mode, open, openChild, both openIfPresent methods and openParent pass their result through
 * loaded, which fills a non-null file through loadIfEmpty before returning it. Factories that take
 * a parent cast it to the active backend's class, so configs from the two backends cannot be mixed
 * as parents.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoConfig extends ConfigView {

    /**
     * Interface fields are implicitly static and final, so the check runs once when RepoConfig is
     * initialized and the choice cannot change afterwards.
     */
    boolean useNativeConfig = new FeatureCheck().isEnabled();

    @NotNull
    static RepoConfig open(@NotNull Path file, @NotNull Settings ownerSettings) {
        if (useNativeConfig) {
            return loaded(NativeConfigFile.create(file, ownerSettings, null, findGitDir(file)));
        }

        return FileConfig.open(file, ownerSettings);
    }

    /**
     * parent must come from the same implementation. In native mode it is cast to NativeConfigFile,
     * otherwise to FileConfig, and a mismatch throws ClassCastException.
     */
    @NotNull
    static RepoConfig openChild(@NotNull RepoConfig parent, @NotNull Path file, @NotNull Settings ownerSettings) {
        if (useNativeConfig) {
            return loaded(NativeConfigFile.create(file, ownerSettings, (NativeConfigFile) parent, findGitDir(file)));
        }

        return FileConfig.openChild((FileConfig) parent, file, ownerSettings);
    }

    @Nullable
    private static GitDir findGitDir(Path file) {
        Path parent = file.getParent();
        if (parent != null && Objects.equals(PathChain.of(parent).map(Path::getFileName).map(Path::toString).get(), ".git")) {
            return GitDir.of(parent);
        }
        return null;
    }

    @Nullable
    private static NativeConfigFile loaded(@Nullable NativeConfigFile config) {
        if (config != null) {
            config.loadIfEmpty();
        }
        return config;
    }

    @Nullable
    static RepoConfig openIfPresent(Settings ownerSettings) {
        if (useNativeConfig) {
            return loaded(NativeConfigFile.openIfPresent(ownerSettings));
        }

        return FileConfig.openIfPresent(ownerSettings);
    }

    @Nullable
    static RepoConfig openIfPresent(@Nullable RepoConfig parent, Settings ownerSettings) {
        if (useNativeConfig) {
            return loaded(NativeConfigFile.fromGitDir((NativeConfigFile) parent, ownerSettings));
        }

        return FileConfig.openIfPresent((FileConfig) parent, ownerSettings);
    }

    @NotNull
    static RepoConfig openParent(@Nullable RepoConfig parent, Settings ownerSettings) {
        if (useNativeConfig) {
            return loaded(NativeConfigFile.createGlobal((NativeConfigFile) parent, ownerSettings));
        } else {
            return FileConfig.openParent((FileConfig) parent, ownerSettings);
        }
    }

    /**
     * Always returns a FileConfig, whatever useNativeConfig says. In native mode the result
     * therefore cannot be passed where a NativeConfigFile cast is made.
     */
    @NotNull
    static RepoConfig wrap(@NotNull FileBasedConfig fileBasedConfig) {
        return new FileConfig(fileBasedConfig);
    }

    void save() throws ConfigSourceException;

    void reload() throws ConfigSourceException;

    boolean isWritable();

    @NotNull
    static RepoConfig load(@NotNull Settings ownerSettings) throws ConfigLoadException {
        if (useNativeConfig) {
            return NativeConfigFile.openGlobal(ownerSettings);
        } else {
            return FileConfig.load(ownerSettings);
        }
    }

    @NotNull
    static RepoConfig openGlobal(@NotNull Settings ownerSettings) {
        if (useNativeConfig) {
            return NativeConfigFile.loadChained(null, ownerSettings);
        } else {
            return FileConfig.openGlobal(ownerSettings);
        }
    }

    @NotNull
    static RepoConfig openAt(@NotNull Path configFile, @NotNull Settings ownerSettings) {
        if (useNativeConfig) {
            return NativeConfigFile.openAt(configFile, ownerSettings);
        } else {
            return FileConfig.openAt(configFile, ownerSettings);
        }
    }

    /**
     * In native mode config must be a NativeConfigFile.
     */
    @Nullable
    static Path resolvePath(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigView config) {
        if (useNativeConfig) {
            return NativeConfigFile.findOwningFile(section, subsection, name, (NativeConfigFile) config);
        } else {
            return FileConfig.resolvePath(section, subsection, name, config);
        }
    }

    boolean isSameAs(@NotNull RepoConfig other);

}
