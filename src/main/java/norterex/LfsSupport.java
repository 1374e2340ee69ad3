package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether Git can run a filter such as Git LFS's for a repository.
 */
public final class LfsSupport {
    private LfsSupport() {
    }

    /**
     * A filter is supported when the config sets up its driver: filter.NAME.process, or both its
     * smudge and clean commands.
     */
    public static boolean isSupported(@NotNull String filter, @NotNull RepositoryConfig lfsConfig) {
        ConfigView config = lfsConfig.getConfig();
        return config.getString("filter", filter, "process") != null
                || config.getString("filter", filter, "smudge") != null && config.getString("filter", filter, "clean") != null;
    }
}
