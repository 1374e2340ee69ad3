package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * A fetch of one remote into the mirror: the remote, the revision fetched up to, and the lookups of
 * its branches' commits. Paths are relative to the remote's URL, except those of the editors,
 * which are relative to the repository root.
 */
public class SyncOptions {
    static {
        FSRepositoryFactory.setup();
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
    }

    private final SvnMirror repository;
    private final RemoteSpec remote;
    private long targetRevision = -1;
    /**
     * The remote's path below the repository root.
     */
    private String prefix = "";

    public SyncOptions(@NotNull SvnMirror repository, @NotNull RemoteSpec remote) {
        this.repository = repository;
        this.remote = remote;
    }

    @NotNull
    public RemoteName getName() {
        return remote.getName();
    }

    @NotNull
    public RemoteSpec getConfig() {
        return remote;
    }

    /**
     * The revision the fetch runs up to.
     */
    public long getTargetRevision() {
        return targetRevision;
    }

    /**
     * A new session at the remote's URL.
     */
    @NotNull
    @SneakyThrows
    public SVNRepository openRepository() {
        return SVNRepositoryFactory.create(remote.getUrl());
    }

    /**
     * The source under which the revision log keeps this remote's refs.
     */
    @NotNull
    public String getLogSource() {
        return remote.getName().toString();
    }

    @NotNull
    public String getRepoPath() {
        return getLogSource();
    }

    /**
     * The [svn] section of the mirror's repository config.
     */
    @NotNull
    public GitConfig getGitConfig() {
        return new GitConfig(repository.getRepositoryConfig(), "svn");
    }

    @NotNull
    public RevisionLookup getRevisionLookup(@NotNull String ref) {
        return new RevisionLookup(repository.getRevisionStore(), getLogSource(), ref);
    }

    @NotNull
    public RevisionLookup lookup(@NotNull RefName ref) {
        return getRevisionLookup(ref.getName());
    }

    @NotNull
    public RevisionLookup getRefRevisions(@NotNull RefName ref) {
        return getRevisionLookup(ref.getName());
    }

    /**
     * Null for a path outside the remote.
     */
    @Nullable
    public String toRemotePath(@NotNull String repositoryPath) {
        return PathUtil.getRelativePath(prefix, PathUtil.normalizePath(repositoryPath));
    }

    @NotNull
    public String toRepositoryPath(@NotNull String remotePath) {
        return PathUtil.append(prefix, remotePath);
    }

    /**
     * Fetches the revisions after the last one fetched up to the target (-1 for the latest). The
     * mirror records each revision once all its commits are made.
     */
    public void fetch(long target, @NotNull ProgressListener listener) throws SVNException {
        SVNRepository svn = openRepository();
        try {
            prefix = Casts.notNull(PathUtil.getRelativePath(svn.getRepositoryRoot(true).getPath(), remote.getUrl().getPath()));
            long start = repository.getSecondaryConfig().getRevisionFor(getName()) + 1;
            targetRevision = Math.max(target < 0 ? svn.getLatestRevision() : target, start - 1);
            new SvnLogFetcher(this).fetch(svn, start, targetRevision, listener);
            repository.getSecondaryConfig().setRevisionFor(getName(), targetRevision);
        } finally {
            svn.closeSession();
        }
    }

    /**
     * Makes a commit on each branch the revision touches, moves the ref of each branch it deletes
     * to the attic, and records the revision. Returns the last commit made, null for none.
     */
    @Nullable
    CommitInfo fetchRevision(@NotNull SVNRepository svn, @NotNull SVNLogEntry entry) throws SVNException {
        Map<BranchSpec, SVNLogEntryPath> branches = new LinkedHashMap<>();
        for (SVNLogEntryPath change : entry.getChangedPaths().values()) {
            SVNLogEntryPath changed = atRemote(change);
            String path = toRemotePath(changed.getPath());
            BranchSpec branch = path == null ? null : remote.getLayout().findSpecInParents(path);
            // A directory deleted, replaced or copied above the branches takes them along.
            if (branch == null && path != null && (changed.getType() == SVNLogEntryPath.TYPE_DELETED || changed.getType() == SVNLogEntryPath.TYPE_REPLACED)) {
                moveBranchesBelow(path, entry.getRevision() - 1);
            }
            if (branch == null && path != null && changed.getCopyPath() != null && changed.getKind() != SVNNodeKind.FILE && leadsToBranch(path)) {
                addBranchesBelow(svn, path, changed, entry.getRevision(), branches);
            }
            if (branch == null) {
                continue;
            }
            boolean root = branch.getPath().equals(path);
            if (root && changed.getType() == SVNLogEntryPath.TYPE_DELETED) {
                moveToAttic(branch, entry.getRevision() - 1);
            } else if (root && changed.getType() != SVNLogEntryPath.TYPE_MODIFIED) {
                branches.put(branch, changed);
            } else {
                // A change within a branch the revision adds leaves it added.
                branches.putIfAbsent(branch, null);
            }
        }
        CommitInfo last = null;
        for (Map.Entry<BranchSpec, SVNLogEntryPath> branch : branches.entrySet()) {
            last = fetchBranch(svn, entry, branch.getKey(), branch.getValue());
        }
        repository.getSecondaryConfig().setRevisionFor(getName(), entry.getRevision());
        return last;
    }

    /**
     * Adds, as copied from below the copy's source, the branches that a directory copied above
     * them brings along: the branch roots found below the path at the revision, through the
     * directories that lead to one of the layout's branch paths.
     */
    private void addBranchesBelow(SVNRepository svn, String path, SVNLogEntryPath copy, long revision, Map<BranchSpec, SVNLogEntryPath> branches) throws SVNException {
        List<SVNDirEntry> entries = new ArrayList<>();
        svn.getDir("/" + toRepositoryPath(path), revision, null, entries::add);
        for (SVNDirEntry dir : entries) {
            String child = PathUtil.append(path, dir.getName());
            BranchSpec branch = dir.getKind() == SVNNodeKind.DIR ? remote.getLayout().findSpecByRemote(child) : null;
            if (branch != null && branch.getPath().equals(child)) {
                String source = PathUtil.append(copy.getCopyPath(), Casts.notNull(PathUtil.getRelativePath(Casts.notNull(toRemotePath(copy.getPath())), child)));
                // A branch the revision adds or replaces itself keeps its own copy source.
                branches.putIfAbsent(branch, new SVNLogEntryPath("/" + toRepositoryPath(child), SVNLogEntryPath.TYPE_ADDED, source, copy.getCopyRevision()));
            } else if (dir.getKind() == SVNNodeKind.DIR && leadsToBranch(child)) {
                addBranchesBelow(svn, child, copy, revision, branches);
            }
        }
    }

    /**
     * A change of a directory above the remote, as the change of the remote's own directory.
     */
    @NotNull
    private SVNLogEntryPath atRemote(@NotNull SVNLogEntryPath changed) {
        String below = PathUtil.getRelativePath(PathUtil.normalizePath(changed.getPath()), prefix);
        if (below == null || below.isEmpty()) {
            return changed;
        }
        return new SVNLogEntryPath("/" + prefix, changed.getType(), changed.getCopyPath() == null ? null : PathUtil.append(changed.getCopyPath(), below), changed.getCopyRevision());
    }

    /**
     * Moves the refs of the fetched branches below the deleted path to the attic.
     */
    private void moveBranchesBelow(@NotNull String path, long revision) {
        for (String ref : repository.getRevisionStore().getRefs(getLogSource())) {
            BranchSpec branch = remote.getLayout().findSpecByRef(RefName.create(ref));
            if (branch != null && PathUtil.getRelativePath(path, branch.getPath()) != null) {
                moveToAttic(branch, revision);
            }
        }
    }

    /**
     * Whether the path's names begin one of the layout's branch paths.
     */
    private boolean leadsToBranch(String path) {
        List<String> names = PathUtil.getSegments(path);
        for (BranchSpec spec : remote.getLayout().getAllSpecs()) {
            List<String> pattern = PathUtil.getSegments(spec.getSvnBranch());
            if (names.size() < pattern.size() && IntStream.range(0, names.size()).allMatch(i -> BranchSpec.globMatches(pattern.get(i), names.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replays the revision at the branch's URL through the editors into a commit. An added
     * branch (added not null) starts empty, with its copy source's commit as parent; any other
     * starts from its commit at the previous revision. Where the revision copies into this
     * branch, or above it, from outside it, it is replayed from the repository root, so that
     * every copy arrives with its source.
     */
    private CommitInfo fetchBranch(SVNRepository svn, SVNLogEntry entry, BranchSpec branch, @Nullable SVNLogEntryPath added) throws SVNException {
        long revision = entry.getRevision();
        CommitBuilder builder = new CommitBuilder(repository, this, entry);
        DeltaTreeEditor delta = new DeltaTreeEditor(builder, repository, this, PathFilter.DEFAULT, false, false, false, false);
        ExistenceCheckingEditor editor = new ExistenceCheckingEditor(delta, revision - 1, null, this, remote, true);
        editor.targetRevision(revision);
        if (added == null) {
            editor.openNode(branch, revision - 1);
        } else {
            editor.addNode(branch, added.getCopyPath() == null ? null : toRemotePath(added.getCopyPath()), added.getCopyRevision());
        }
        String root = toRepositoryPath(branch.getPath());
        // From the repository root, no copy of the revision has its source outside the replay.
        boolean fromRoot = entry.getChangedPaths().values().stream().anyMatch(changed -> {
            String path = PathUtil.normalizePath(changed.getPath());
            boolean overlaps = PathUtil.getRelativePath(root, path) != null || PathUtil.getRelativePath(path, root) != null;
            return changed.getCopyPath() != null && overlaps && PathUtil.getRelativePath(root, PathUtil.normalizePath(changed.getCopyPath())) == null;
        });
        svn.setLocation(svn.getRepositoryRoot(true).appendPath(fromRoot ? "" : root, false), false);
        BranchScopeEditor scope = new BranchScopeEditor(editor, root, this);
        try {
            svn.replay(0, revision, true, scope);
        } finally {
            scope.closeSource();
        }
        editor.closeNode(branch);
        editor.finishEdit();
        builder.finish();
        return new CommitInfo(repository.loadCommit(builder.getId()));
    }

    @SneakyThrows
    private void moveToAttic(BranchSpec branch, long revision) {
        CachedRevision head = repository.getHeadRevision(branch.getGitRef());
        if (head != null) {
            RefUpdate attic = repository.getRepository().updateRef(new AtticRefResolver().resolve(remote.getLayout(), branch, revision).getName());
            attic.setNewObjectId(head);
            attic.forceUpdate();
            RefUpdate delete = repository.getRepository().updateRef(branch.getGitRef());
            delete.setForceUpdate(true);
            delete.delete();
        }
    }
}
