package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the user's files are: the home directory (of ~/.gitconfig and "~/" paths) and the system
 * config file. DEFAULT follows the user.home system property and Git's system config.
 */
public class Settings {
    public static final Settings DEFAULT = new Settings(null, systemConfig());

    @Nullable
    private final File homeDir;
    @Nullable
    private final String directory;

    public Settings(@Nullable File homeDir, @Nullable String directory) {
        this.homeDir = homeDir;
        this.directory = directory;
    }

    /**
     * Gives JGit the same home directory, so the repositories it opens read the same user config.
     */
    public static void initialize() {
        FS.DETECTED.setUserHome(DEFAULT.getHomeDir());
    }

    @NotNull
    public File getHomeDir() {
        return homeDir != null ? homeDir : new File(System.getProperty("user.home"));
    }

    /**
     * The system config file, or null when there is none.
     */
    @Nullable
    public String getDirectory() {
        return directory;
    }

    @Nullable
    private static String systemConfig() {
        if (System.getenv("GIT_CONFIG_NOSYSTEM") != null) {
            return null;
        }
        String file = System.getenv("GIT_CONFIG_SYSTEM");
        return file != null ? file : Platform.isWindows() ? null : "/etc/gitconfig";
    }
}
