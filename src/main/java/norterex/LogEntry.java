package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of a ref's revision log: the commit made for a revision of a branch path.
 */
public class LogEntry extends NodeInfo {
    private final CachedRevision commit;

    public LogEntry(@NotNull String path, long revision, @NotNull CachedRevision commit) {
        super(path, revision);
        this.commit = commit;
    }

    @NotNull
    public CachedRevision getCommit() {
        return commit;
    }
}
