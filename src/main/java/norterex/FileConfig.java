package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of a config chain read and written through JGit's FileBasedConfig, chained like
 * NativeConfigFile: lookups fall back to the parents, edits and save() touch only this file. JGit
 * follows include.path; it has no includeIf.
 */
public class FileConfig implements RepoConfig {
    @NotNull
    private final FileBasedConfig config;

    public FileConfig(@NotNull FileBasedConfig config) {
        this.config = config;
    }

    @NotNull
    static FileConfig open(@NotNull Path file, @NotNull Settings settings) {
        return read(null, file, settings);
    }

    @NotNull
    static FileConfig openChild(@Nullable FileConfig parent, @NotNull Path file, @NotNull Settings settings) {
        return read(parent, file, settings);
    }

    /**
     * The ALLUSERSPROFILE config; null when that variable is unset.
     */
    @Nullable
    static FileConfig openIfPresent(@NotNull Settings settings) {
        String programData = System.getenv("ALLUSERSPROFILE");
        return programData == null ? null : read(null, Paths.get(programData).resolve("Git/config"), settings);
    }

    /**
     * The system config of the settings; null when there is none.
     */
    @Nullable
    static FileConfig openIfPresent(@Nullable FileConfig parent, @NotNull Settings settings) {
        Path file = PathParser.parse(settings.getDirectory());
        return file == null ? null : read(parent, file, settings);
    }

    /**
     * The user's ~/.gitconfig.
     */
    @NotNull
    static FileConfig openParent(@Nullable FileConfig parent, @NotNull Settings settings) {
        return read(parent, settings.getHomeDir().toPath().resolve(".gitconfig"), settings);
    }

    /**
     * The user's chain: ~/.gitconfig over the system config over the ALLUSERSPROFILE config.
     */
    @NotNull
    static FileConfig load(@NotNull Settings settings) {
        return openParent(openIfPresent(openIfPresent(settings), settings), settings);
    }

    @NotNull
    static FileConfig openGlobal(@NotNull Settings settings) {
        return openParent(null, settings);
    }

    /**
     * The config of the git dir (the common one for a linked worktree), over the user's chain.
     */
    @NotNull
    static FileConfig openAt(@NotNull Path gitDir, @NotNull Settings settings) {
        return read(load(settings), RepoLayout.commonDir(gitDir).resolve("config"), settings);
    }

    /**
     * The file of the chain that sets the key, nearest first; null when none does.
     */
    @Nullable
    static Path resolvePath(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigView config) {
        for (Config c = ((FileConfig) config).config; c != null; c = c.getBaseConfig()) {
            if (c instanceof FileBasedConfig && c.getNames(section, subsection, false).contains(name)) {
                return ((FileBasedConfig) c).getFile().toPath();
            }
        }
        return null;
    }

    /**
     * Parse errors are thrown as ConfigSourceException, undeclared, like NativeConfigFile does.
     */
    @SneakyThrows
    @NotNull
    private static FileConfig read(@Nullable FileConfig parent, @NotNull Path file, @NotNull Settings settings) {
        FS fs = FS.DETECTED.newInstance().setUserHome(settings.getHomeDir());
        FileConfig result = new FileConfig(new FileBasedConfig(parent != null ? parent.config : null, file.toFile(), fs));
        result.load(result.config);
        return result;
    }

    private void load(@NotNull FileBasedConfig file) throws ConfigSourceException {
        try {
            file.load();
        } catch (IOException | ConfigInvalidException e) {
            throw ConfigSourceException.createFromException(file.getFile().toString(), null, e);
        }
    }

    @Override
    @NotNull
    public Path getPath() {
        return config.getFile().toPath();
    }

    @Override
    public boolean hasSection(@NotNull String section) {
        return config.getSections().stream().anyMatch(section::equalsIgnoreCase);
    }

    @Override
    @NotNull
    public Set<String> getSubsections(@NotNull String section) {
        return config.getSubsections(section);
    }

    @Override
    @Nullable
    public String getString(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return config.getString(section, subsection, key);
    }

    @Override
    public boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigSourceException {
        try {
            return config.getBoolean(section, subsection, key, defaultValue);
        } catch (IllegalArgumentException e) {
            throw ConfigSourceException.createFromException(getPath().toString(), null, e);
        }
    }

    @Override
    public void setString(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value) {
        config.setString(section, subsection, key, value);
    }

    @Override
    public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value) {
        config.setBoolean(section, subsection, key, value);
    }

    @Override
    public void unset(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        config.unset(section, subsection, key);
    }

    @Override
    public void removeSection(@NotNull String section, @Nullable String subsection) {
        config.unsetSection(section, subsection);
    }

    @Override
    public void save() throws ConfigSourceException {
        try {
            config.save();
        } catch (IOException e) {
            throw ConfigSourceException.createFromException(getPath().toString(), null, e);
        }
    }

    /**
     * Rereads the chain, parents first.
     */
    @Override
    public void reload() throws ConfigSourceException {
        reload(config);
    }

    private void reload(@Nullable Config c) throws ConfigSourceException {
        if (c != null) {
            reload(c.getBaseConfig());
            if (c instanceof FileBasedConfig) {
                load((FileBasedConfig) c);
            }
        }
    }

    /**
     * Like NativeConfigFile: true while this file has any content.
     */
    @Override
    public boolean isWritable() {
        return !config.toText().isEmpty();
    }

    @Override
    public boolean isSameAs(@NotNull RepoConfig other) {
        return config.toText().equals(((FileConfig) other).config.toText());
    }
}
