package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The values a tool takes from the repository of a selection.
 */
public final class Helpers {
    private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

    private Helpers() {
    }

    /**
     * repositoryRootPath; from the Git config, the configured encoding and the push URL of the
     * current branch's remote (origin where the branch has none), each where set.
     */
    @NotNull
    public static Map<String, String> createOptions(@NotNull DiffSettings settings) {
        Map<String, String> result = new HashMap<>();
        result.put(ExternalFileAction.REPOSITORY_ROOT_PATH.getName(), settings.getRootPath().toString());
        try (org.eclipse.jgit.lib.Repository repository = new FileRepositoryBuilder().setWorkTree(settings.getRootPath().toFile()).setMustExist(true).build()) {
            StoredConfig config = repository.getConfig();
            String encoding = config.getString(ConfigKey.ENCODING.section, null, ConfigKey.ENCODING.name);
            if (encoding != null) {
                result.put(ExternalFileAction.ENCODING.getName(), encoding);
            }
            String remote = config.getString("branch", repository.getBranch(), "remote");
            remote = remote != null ? remote : "origin";
            String url = config.getString("remote", remote, "pushurl");
            url = url != null ? url : config.getString("remote", remote, "url");
            if (url != null) {
                result.put(ExternalFileAction.REMOTE_URL.getName(), url);
            }
        } catch (IOException e) {
            LOG.warn("Failed to read the repository config: " + e.getMessage());
        }
        return result;
    }
}
