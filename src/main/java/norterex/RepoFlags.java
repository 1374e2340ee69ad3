package norterex;

import org.eclipse.jgit.lib.ConfigConstants;
import org.jetbrains.annotations.NotNull;

/**
 * Switches that a mirror's Git config sets.
 */
public final class RepoFlags {
    private RepoFlags() {
    }

    /**
     * Whether the repository keeps the executable bit of files (core.fileMode, true by default).
     */
    public static boolean isEnabled(@NotNull SvnMirror repository) {
        return repository.getRepository().getConfig().getBoolean(ConfigConstants.CONFIG_CORE_SECTION, ConfigConstants.CONFIG_KEY_FILEMODE, true);
    }
}
