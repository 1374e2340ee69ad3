package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits a rewrite replays: the mirror's own, not those that the join brought from the
 * background history; with a range, only those the mirror made for a revision in it.
 */
public class ReplayFilter extends RevFilter {
    private final SvnMirror repository;
    private final DetachedContext context;
    private final RevisionRange range;

    public ReplayFilter(@NotNull SvnMirror repository, @NotNull DetachedContext context, @Nullable RevisionRange range) {
        this.repository = repository;
        this.context = context;
        this.range = range;
    }

    @Override
    public boolean include(RevWalk walker, RevCommit commit) {
        if (context.isJoined(commit)) {
            return false;
        }
        NodeInfo node = range == null ? null : repository.getRevisionStore().getNodeInfo(commit);
        return range == null || node != null && range.contains(node.getRevision());
    }

    @Override
    public RevFilter clone() {
        return this;
    }
}
