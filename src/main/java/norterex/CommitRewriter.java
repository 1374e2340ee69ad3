package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Rewrites the history of a mirror onto the commits that its RevisionMappings put in place of
 * others: each commit the filter lets through above the revision commits, up to the refs, is made
 * again with its parents replaced, its tree, author and message kept, and the refs are moved to
 * the new commits. A commit left with the tree of its only parent is dropped when empty commits are
 * pruned; a merge is dropped so only when merges are not kept.
 */
public class CommitRewriter {
    private final SvnMirror repository;
    private final RevisionMappings mappings;
    private RevFilter filter;
    private boolean pruneEmpty;
    private boolean keepMerges;

    public CommitRewriter(@NotNull SvnMirror repository, @NotNull RevisionMappings mappings, @NotNull DetachedContext context) {
        this.repository = repository;
        this.mappings = mappings;
        this.filter = new ReplayFilter(repository, context, null);
    }

    public void setFilter(@NotNull RevFilter filter) {
        this.filter = filter;
    }

    public void setPruneEmpty(boolean pruneEmpty) {
        this.pruneEmpty = pruneEmpty;
    }

    public void setKeepMerges(boolean keepMerges) {
        this.keepMerges = keepMerges;
    }

    /**
     * The listener hears of each commit made again.
     */
    @SneakyThrows
    public void rewrite(@NotNull ProgressListener listener) {
        long count = 0;
        try (RevWalk walk = new RevWalk(repository.getRepository())) {
            walk.sort(RevSort.TOPO);
            walk.sort(RevSort.REVERSE, true);
            walk.setRevFilter(filter);
            for (ObjectId ref : mappings.getRefs()) {
                walk.markStart(walk.parseCommit(ref));
            }
            for (ObjectId revision : mappings.getRevisions()) {
                walk.markUninteresting(walk.parseCommit(revision));
            }
            for (RevCommit commit : walk) {
                List<ObjectId> parents = new ArrayList<>();
                for (RevCommit parent : commit.getParents()) {
                    ObjectId replaced = replacement(parent);
                    if (!parents.contains(replaced)) {
                        parents.add(replaced);
                    }
                }
                if (parents.equals(Arrays.asList(commit.getParents()))) {
                    continue;
                }
                if (pruneEmpty && (parents.size() == 1 || parents.size() > 1 && !keepMerges)
                        && commit.getTree().equals(walk.parseCommit(parents.get(0)).getTree())) {
                    mappings.put(commit, CachedRevision.of(parents.get(0)));
                    continue;
                }
                org.eclipse.jgit.lib.CommitBuilder builder = new org.eclipse.jgit.lib.CommitBuilder();
                builder.setTreeId(commit.getTree());
                builder.setParentIds(parents);
                builder.setAuthor(commit.getAuthorIdent());
                builder.setCommitter(commit.getCommitterIdent());
                builder.setEncoding(commit.getEncoding());
                builder.setMessage(commit.getFullMessage());
                CachedRevision rewritten = CachedRevision.of(repository.insert(Constants.OBJ_COMMIT, builder.build()));
                mappings.put(commit, rewritten);
                NodeInfo node = repository.getRevisionStore().getNodeInfo(commit);
                listener.onRevision(node == null ? -1 : node.getRevision(), commit.getFullMessage(), true, new CommitInfo(repository.loadCommit(rewritten)), ++count);
            }
        }
        repository.flush();
        for (Ref ref : repository.getRepository().getRefDatabase().getRefsByPrefix(Constants.R_REFS)) {
            CachedRevision target = mappings.lookup(ref.getObjectId());
            if (target != null) {
                RefUpdate update = repository.getRepository().updateRef(ref.getName());
                update.setNewObjectId(target);
                update.forceUpdate();
            }
        }
    }

    private ObjectId replacement(ObjectId commit) {
        CachedRevision replaced = mappings.lookup(commit);
        return replaced != null ? replaced : commit;
    }
}
