package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The revision log of a mirror by remote (its log source) and ref, as the RevisionStore keeps it.
 */
public class RevisionLog {
    private final SvnMirror repository;

    public RevisionLog(@NotNull SvnMirror repository) {
        this.repository = repository;
    }

    /**
     * The ref's LogEntries within the range, oldest first; a range whose limit is -1 has no limit.
     */
    @NotNull
    public List query(@NotNull String repoPath, @NotNull RefName ref, @NotNull RevisionRange range) {
        return repository.getRevisionStore().getLog(repoPath, ref.getName(), range);
    }

    public void clear(@NotNull String repoPath, @NotNull RefName ref) {
        repository.getRevisionStore().clear(repoPath, ref.getName());
    }

    /**
     * Records the commit for the revision of the ref, in place of any recorded before; the branch
     * path is the one the remote's layout binds to the ref.
     */
    public void replace(@NotNull String repoPath, @NotNull RefName ref, long revision, @NotNull CachedRevision commit) {
        BranchSpec branch = repository.getRemoteManager().getRemote(new RemoteName(repoPath)).getLayout().findSpecByRef(ref);
        repository.getRevisionStore().add(repoPath, ref.getName(), revision, commit, Casts.notNull(branch).getPath());
    }
}
