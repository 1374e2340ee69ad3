/*
 * Forwards every edit event to a delegate, but rewrites plain directory adds and directory opens
 * to match the repository: a directory that exists at the tracked revision is opened, and one that
 * does not is added. Two parallel stacks hold the repository path and revision for each open
 * directory. openRoot, addDir and openDir each push one entry, and closeDir pops one. Directory
 * adds with a copy source switch the path and revision that their children are checked against.
 * Deleted paths and copied directories are recorded so that checks under a deletion answer false.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class ExistenceCheckingEditor implements TreeEditSink {

    private final TreeEditSink delegate;
    private final long rootRevision;
    /**
     * Check paths known to exist ahead of time, so no repository query is needed for them. May be
     * null, in which case each check queries the repository.
     */
    private final Set existingPaths;
    private SyncOptions options;
    private SvnLocation location;
    /**
     * When true, the session moves to the repository root, so check paths are relative to it;
     * otherwise they are relative to the location's URL.
     */
    private boolean useRepoRoot;
    private SVNRepository repository;
    /**
     * The top is the repository path of the current directory, and the top of revisionStack is the
     * revision its children are checked at; both stacks always have the same depth.
     */
    private final Stack pathStack;
    private final Stack revisionStack;
    /**
     * Editor paths of directories added with a copy source. hasDeletedAncestor stops at these, so
     * a copy made inside a deleted path still counts as its own tree.
     */
    private final Set addedDirs;
    /**
     * Editor paths given to deleteEntry; any path at or below one of them is treated as absent.
     */
    private final Set deletedPaths;

    public ExistenceCheckingEditor(TreeEditSink delegate, long rootRevision, Set existingPaths, SyncOptions options, SvnLocation location, boolean useRepoRoot) {
        this.delegate = delegate;
        this.rootRevision = rootRevision;
        this.existingPaths = existingPaths;
        this.options = options;
        this.location = location;
        this.useRepoRoot = useRepoRoot;
        pathStack = new Stack();
        revisionStack = new Stack();
        addedDirs = new HashSet();
        deletedPaths = new HashSet();
    }

    @Override
    public void addNode(@NotNull BranchSpec branch, @Nullable String copyPath, long copyRevision) {
        delegate.addNode(branch, copyPath, copyRevision);
    }

    @Override
    public void openNode(@NotNull BranchSpec branch, long revision) {
        delegate.openNode(branch, revision);
    }

    @Override
    public void finishNode() {
        delegate.finishNode();
    }

    @Override
    public void closeNode(@NotNull BranchSpec branch) {
        delegate.closeNode(branch);
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    @SneakyThrows
    public void openRoot(long revision) {
        delegate.openRoot(revision);
        // The session is opened here and closed in finishEdit or abortEdit. openRoot must come
        // before any directory call, or the stacks are empty.
        repository = options.openRepository();
        if(useRepoRoot) {
            SVNURL url = repository.getRepositoryRoot(true);
            repository.setLocation(url, false);
        } else {
            SVNURL url = location.getUrl();
            repository.setLocation(url, false);
        }
        // The root entry is an empty path at rootRevision, so top-level directories are checked
        // directly under the session location.
        pathStack.push("");
        revisionStack.push(Long.valueOf(rootRevision));
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        delegate.deleteEntry(path, revision);
        // Recording the path means a directory added again in the same edit is forwarded as an
        // add, even if the repository still has it.
        deletedPaths.add(path);
    }

    @Override
    public void absentDir(@NotNull String path) {
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        // The add is forwarded unchanged, and children are then checked against the copy source
        // path and revision.
        if(copyFromPath != null) {
            delegate.addDir(path, copyFromPath, copyFromRevision);
            pathStack.push(copyFromPath);
            revisionStack.push(Long.valueOf(copyFromRevision));
            addedDirs.add(path);
        } else {
            // Only the entry's last name is appended to the parent's check path, so below a copy
            // the check path follows the copy source rather than the editor path.
            String checkPath = PathUtil.append((String)pathStack.peek(), PathUtil.getName(path));
            long currentRevision = ((Long)revisionStack.peek()).longValue();
            if(isExistingDir(path, checkPath, currentRevision)) {
                // An invalid revision leaves the revision of the existing directory unspecified.
                delegate.openDir(path, SVNRepository.INVALID_REVISION);
            } else {
                delegate.addDir(path, copyFromPath, copyFromRevision);
            }
            pathStack.push(checkPath);
            revisionStack.push(Long.valueOf(currentRevision));
        }
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        String checkPath = PathUtil.append((String)pathStack.peek(), PathUtil.getName(path));
        long currentRevision = ((Long)revisionStack.peek()).longValue();
        if(isExistingDir(path, checkPath, currentRevision)) {
            delegate.openDir(path, SVNRepository.INVALID_REVISION);
        } else {
            // A directory the editor opens but the repository lacks becomes a plain add with no
            // copy source.
            delegate.addDir(path, null, SVNRepository.INVALID_REVISION);
        }
        pathStack.push(checkPath);
        revisionStack.push(Long.valueOf(currentRevision));
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws EditException {
        // Pops before forwarding to keep both stacks level with the single push made by each open
        // or add.
        pathStack.pop();
        revisionStack.pop();
        delegate.closeDir();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        delegate.openFile(path, revision);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
        delegate.changeFileProperty(path, name, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String checksum) throws EditException {
        delegate.closeFile(path, checksum);
    }

    @Override
    public SVNCommitInfo closeEdit() throws EditException {
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
        // The session is null if the edit aborts before openRoot, hence the check.
        if(repository != null) {
            repository.closeSession();
        }
    }

    @Override
    public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishEdit() {
        delegate.finishEdit();
        // No null check here, so finishEdit relies on openRoot having opened the session.
        repository.closeSession();
    }

    /**
     * A path under a deleted ancestor never counts as existing; deletions are known by editor path,
     * the repository by check path. Paths already known to exist skip the repository query.
     */
    @SneakyThrows
    private boolean isExistingDir(String path, String checkPath, long revision) {
        if(hasDeletedAncestor(path)) {
            return false;
        }
        if(existingPaths != null && existingPaths.contains(checkPath)) {
            return true;
        } else {
            // The check uses the revision from the stack, and any kind other than a directory,
            // including none or a file, counts as absent.
            SVNNodeKind nodeKind = repository.checkPath(checkPath, revision);
            return nodeKind == SVNNodeKind.DIR;
        }
    }

    /**
     * Walks from the path up to the root. Because addedDirs is checked before deletedPaths at each
     * level, deleting "a" and then adding "a" as a copy makes "a/b" count as not under a deletion.
     */
    private boolean hasDeletedAncestor(String path) {
        do {
            if(path.length() <= 0) {
                return false;
            }
            if(addedDirs.contains(path)) {
                return false;
            }
            if(deletedPaths.contains(path)) {
                return true;
            }
            path = PathUtil.getParent(path);
        } while(true);
    }

}
