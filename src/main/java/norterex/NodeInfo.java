package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a commit of the mirror comes from: the branch path and the revision it was made for.
 */
public class NodeInfo {
    private final String path;
    private final long revision;

    public NodeInfo(@NotNull String path, long revision) {
        this.path = path;
        this.revision = revision;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    public long getRevision() {
        return revision;
    }
}
