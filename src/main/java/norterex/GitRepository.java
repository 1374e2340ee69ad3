/*
 * Abstract Git repository handle whose concrete form is either the native backend or the JGit
 * backend, chosen everywhere by RepoConfig.useNativeConfig. The static factories (open,
 * openDirectory, openWithOptions) and the static probes (isRepositoryDir, searchWorkTree,
 * isValidGitDir) dispatch to that backend. The probes locate a layout, open a short-lived
 * repository and ask isValid. Instance helpers build on a few abstract lookups (findRef,
 * peelToCommit, getCommitWithFlags, findPathEntry, readObject) to resolve HEAD, revisions, tree
 * refs and file content at a commit. A shared identity map holds a creation stack trace for every
 * registered instance until close, so dumpOpenTraces can list handles that were never closed.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.CorruptObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.storage.file.WindowCacheStats;
import org.eclipse.jgit.util.GitDateFormatter;
import org.eclipse.jgit.util.IO;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GitRepository implements Closeable {
    /**
     * Entry name that hasGitDirEntry looks for directly inside a candidate working tree.
     */
    public static final RepoPath GIT_DIR_NAME = RepoPath.parse(".git");
    private static final Logger log = LoggerFactory.getLogger("norterex.core.repository");
    /**
     * Supplies the partial-clone setting that runWithPartialCheck uses when its caller passes
     * null.
     */
    private static final BooleanProperty partialCloneDefault = new PartialCloneDefault();
    @NotNull
    private final Path directory;
    @NotNull
    private final RepoOptions repoOptions;
    @NotNull
    private final Settings settings;
    /**
     * When true, the constructor records a creation trace in openTraces; close removes the entry
     * either way.
     */
    private final boolean trackOpen;
    public static final String ZERO_ID = ObjectId.zeroId().name();
    /**
     * Wraps the id JGit defines for the empty blob, so it can be passed wherever a Commit id is
     * expected.
     */
    public static final Commit EMPTY_BLOB = CommitFactory.of(Constants.EMPTY_BLOB_ID);
    /**
     * Keys are compared by identity, so two handles that compare equal stay distinct entries. Each
     * value is an Exception whose message is the directory and whose stack trace shows where the
     * handle was registered. Every access synchronizes on the map itself.
     */
    private static final Map openTraces = new IdentityHashMap();

    public abstract @Nullable PathEntry findPathEntry(@NotNull RepoPath path, boolean recursive, @NotNull Commit commit, boolean required) throws TreeReadException;

    public @NotNull abstract RepoLayout getAdminDir();

    public @NotNull abstract DiffRange getDiffRange(int start, int end);

    public @NotNull abstract ObjectDatabase getObjectDatabase();

    public @NotNull abstract CommitMeta getCommitInfo(Commit commit, boolean withChanges, boolean allEntries);

    /**
     * Same call as getCommitInfoOrNull (no changes, all entries), but a MissingEntryException
     * reaches the caller instead of becoming null.
     */
    public CommitMeta getCommitInfoStrict(Commit commit) {
        return this.getCommitInfo(commit, false, true);
    }

    /**
     * Turns an absent commit into null. Other failures from getCommitInfo still propagate.
     */
    public @Nullable CommitMeta getCommitInfoOrNull(Commit commit) {
        try {
            // the callee may throw this without declaring it
            if (false) {
                throw (MissingEntryException) null;
            }
            return this.getCommitInfo(commit, false, true);
        } catch (MissingEntryException e) {
            return null;
        }
    }

    public @NotNull abstract CommitInfo getCommitWithFlags(Commit commit, CommitFlags flags);

    /**
     * Null-returning variant of getCommitWithFlags; only MissingEntryException is absorbed.
     */
    public @Nullable CommitInfo getCommitOrNull(Commit commit, CommitFlags flags) {
        try {
            // the callee may throw this without declaring it
            if (false) {
                throw (MissingEntryException) null;
            }
            return this.getCommitWithFlags(commit, flags);
        } catch (MissingEntryException e) {
            return null;
        }
    }

    /**
     * Loads the commit with CommitFlags.NONE. A null id raises IllegalArgumentException and a null
     * result raises IllegalStateException, both through throwNullArgument.
     */
    public @NotNull CommitInfo getCommitRequired(@NotNull Commit id) {
        if (id == null) {
            throwNullArgument(78);
        }

        CommitInfo commit = this.getCommitWithFlags(id, CommitFlags.NONE);
        if (commit == null) {
            throwNullArgument(79);
        }

        return commit;
    }

    public @NotNull abstract CommitObject getCommitObject(@NotNull Commit commit) throws TreeReadException;

    /**
     * Peels the id to a commit, but if the object is missing locally the input id is returned
     * unchanged, so callers always get some id back. For example, a tag id whose object was not
     * fetched comes back as that same tag id.
     */
    public @NotNull Commit peelOrSelf(@NotNull Commit src) {
        if (src == null) {
            throwNullArgument(80);
        }

        Commit peeled;
        try {
            // the callee may throw this without declaring it
            if (false) {
                throw (MissingEntryException) null;
            }
            peeled = this.peelToCommit(src);
        } catch (MissingEntryException e) {
            // src was already checked on entry, so this check cannot fire here; the id is returned
            // as is.
            if (src == null) {
                throwNullArgument(82);
            }

            return src;
        }

        if (peeled == null) {
            throwNullArgument(81);
        }

        return peeled;
    }

    public @NotNull abstract Commit peelToCommit(@NotNull Commit src);

    /**
     * A missing HEAD gives a target with both parts null. A symbolic HEAD pointing at another ref,
     * e.g. HEAD -> refs/heads/main, gives that ref name and its peeled commit. Any other HEAD is
     * treated as detached: the name is null and the id is the ref's raw object id, not peeled.
     */
    public @NotNull HeadTarget getHeadTarget() {
        RefInfo headRef = this.findRef("HEAD");
        if (headRef == null) {
            return new HeadTarget(null, null);
        } else {
            RefInfo target = headRef.getTarget();
            // A symbolic ref whose target equals itself is handled like a detached HEAD.
            if (headRef.isSymbolic() && !target.equals(headRef)) {
                String targetName = target.getName();
                Commit targetId = this.peelOrSelf(target.getObjectId());
                return new HeadTarget(NamedRef.fromString(targetName), targetId);
            } else {
                return new HeadTarget(null, target.getObjectId());
            }
        }
    }

    /**
     * Goes through resolveRevision and resolveRefToCommit, so the result is peeled. getHeadId
     * returns the ref's raw object id instead.
     */
    public @Nullable Commit getHeadCommit() {
        return this.resolveRevision(NamedRef.HEAD);
    }

    public @Nullable Commit getHeadId() {
        RefInfo headRef = this.findRef("HEAD");
        return headRef != null ? headRef.getObjectId() : null;
    }

    /**
     * Turns an unresolvable HEAD into a checked RepoException rather than null.
     */
    public @NotNull Commit requireHeadCommit() throws RepoException {
        Commit headCommit = this.getHeadCommit();
        if (headCommit == null) {
            throw new RepoException("Could not resolve HEAD.");
        } else {
            if (headCommit == null) {
                throwNullArgument(83);
            }

            return headCommit;
        }
    }

    /**
     * RemoteRevision and NamedRef are the only RevisionRef kinds this method handles.
     */
    public @Nullable Commit resolveRevision(@NotNull RevisionRef revision) {
        if (revision == null) {
            throwNullArgument(84);
        }

        // A RemoteRevision carries its own commit and needs no ref lookup. Any other RevisionRef
        // must be a NamedRef, or the cast fails.
        return revision instanceof RemoteRevision ? ((RemoteRevision) revision).getCommit() : this.resolveRefToCommit(((NamedRef) revision).getRefName());
    }

    /**
     * An unresolvable revision becomes a RepoException naming the revision's expression. The outer
     * catch rethrows it through sneakyThrow, so it leaves this method even though none is
     * declared.
     */
    public @NotNull Commit requireRevision(@NotNull RevisionRef revision) {
        try {
            if (revision == null) {
                throwNullArgument(85);
            }

            Commit revCommit = this.resolveRevision(revision);
            if (revCommit == null) {
                throw new RepoException("Could not resolve commit '" + revision.getExpression() + "'.");
            } else {
                if (revCommit == null) {
                    throwNullArgument(86);
                }

                return revCommit;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The checks run in a fixed order. The EMPTY sentinel yields null before any field is read,
     * and an explicit commit wins over a revision. Both remaining paths pass through
     * getCommitRequired, so the result is the id reported by the loaded commit rather than the raw
     * input.
     */
    public @Nullable Commit resolveTreeRef(@NotNull TreeRef treeRef) throws RepoException {
        if (treeRef == null) {
            throwNullArgument(87);
        }

        if (treeRef == TreeRef.EMPTY) {
            return null;
        } else if (treeRef.getCommit() != null) {
            return this.getCommitRequired(treeRef.getCommit()).getCommitId();
        } else if (treeRef.getRevision() != null) {
            return this.getCommitRequired(this.requireRevision(treeRef.getRevision())).getCommitId();
        } else {
            throw new RepoException("Unknown tree ref " + treeRef);
        }
    }

    public @NotNull abstract RevWalkSession openRevWalk(boolean isReverse, Commit... startIds) throws RepoException;

    public @NotNull abstract RepoConfig getConfig();

    public @NotNull abstract Commit createCommit(@NotNull Commit treeId, @NotNull List parents, @Nullable UserIdent author, @Nullable UserIdent committer, @NotNull String message) throws RepoException;

    public @Nullable abstract Object readObject(Commit commitId, @NotNull StreamConsumer consumer, boolean required) throws RepoException;

    public abstract RefUpdateInfo getRefUpdate(@NotNull Commit newId);

    public abstract boolean fetchBlob(@NotNull Commit blobId, @Nullable FetchCallback callback) throws RefLookupException;

    public @NotNull abstract TreeWalker getTreeWalker(@NotNull Commit treeId);

    public @NotNull abstract Set getRefNames();

    public @NotNull abstract List getBranches();

    public @Nullable abstract RefInfo findRef(@NotNull String name);

    public @NotNull abstract List readReflog(String refName, boolean all);

    public @Nullable abstract HeadRef getHeadRef();

    public @NotNull abstract List listRemotes(boolean withDetails);

    public @Nullable abstract Integer getRemoteCount();

    public abstract void collectCommitIds(@NotNull String expression, @NotNull Set result) throws RefLookupException;

    public @Nullable abstract Path resolveAdminPath(@NotNull String relativePath);

    public @NotNull abstract Commit parseIdBytes(byte[] data) throws RefLookupException;

    public @NotNull abstract Commit parseIdList(List data) throws RefLookupException;

    public @NotNull abstract StatusSnapshot getStatusSnapshot();

    protected @NotNull abstract RepoLock getLock();

    protected abstract boolean isValid();

    protected abstract void doInit();

    /**
     * Stores the three required values after null checks. Each null raises
     * IllegalArgumentException with the parameter position reported by throwNullArgument.
     */
    protected GitRepository(@NotNull Path directory, @NotNull RepoOptions repoOptions, @NotNull Settings settings, boolean trackOpen) {
        if (directory == null) {
            throwNullArgument(72);
        }

        if (repoOptions == null) {
            throwNullArgument(73);
        }

        if (settings == null) {
            throwNullArgument(74);
        }

        this.directory = directory;
        this.repoOptions = repoOptions;
        this.settings = settings;
        this.trackOpen = trackOpen;
        if (trackOpen) {
            synchronized (openTraces) {
                // The trace is created here, so its stack trace shows the caller that constructed
                // this handle.
                openTraces.put(this, new Exception(directory.toString()));
            }
        }
    }

    protected abstract void doClose();

    /**
     * Backend cleanup runs first and the trace is dropped only afterwards. If doClose throws, the
     * entry stays and dumpOpenTraces still shows this handle.
     */
    @Override
    public final void close() {
        this.doClose();
        synchronized (openTraces) {
            // Removing an entry that was never registered (trackOpen false and no registerOpen)
            // has no effect.
            openTraces.remove(this);
        }
    }

    /**
     * Delegates to the layout from getAdminDir. A null directory is reported as
     * IllegalStateException.
     */
    public final @NotNull Path getGitDir() {
        Path dir = this.getAdminDir().getGitDir();
        if (dir == null) {
            throwNullArgument(75);
        }

        return dir;
    }

    public final @NotNull Path getObjectsDir() {
        Path dir = this.getAdminDir().getObjectsDir();
        if (dir == null) {
            throwNullArgument(76);
        }

        return dir;
    }

    /**
     * Null for repositories without a working tree; isBareRepo relies on this.
     */
    public final @Nullable Path getWorkTreeOrNull() {
        return this.getAdminDir().getWorkTree();
    }

    /**
     * Runs the lock's run method before handing back the settings given to the constructor.
     */
    public Settings runLockedSettings() {
        this.getLock().run();
        return this.settings;
    }

    public @NotNull RepoOptions getRepoOptions() {
        RepoOptions options = this.repoOptions;
        if (options == null) {
            throwNullArgument(77);
        }

        return options;
    }

    /**
     * Bare repositories have no working tree, so the git directory is returned in their place.
     */
    public Path getWorkOrAdminDir() {
        Path workTree = this.getWorkTreeOrNull();
        return workTree != null ? workTree : this.getGitDir();
    }

    public @NotNull Path requireWorkTree() {
        Path workTree = Checks.require(this.getWorkTreeOrNull());
        if (workTree == null) {
            throwNullArgument(88);
        }

        return workTree;
    }

    public @NotNull Path getIndexFile() {
        // The index file is inside the git directory.
        Path indexFile = this.getGitDir().resolve("index");
        if (indexFile == null) {
            throwNullArgument(89);
        }

        return indexFile;
    }

    /**
     * Unknown ref names yield null. Known refs are peeled with peelOrSelf, so a missing target
     * object still yields the ref's own id.
     */
    private @Nullable Commit resolveRefToCommit(@NotNull String name) {
        if (name == null) {
            throwNullArgument(91);
        }

        RefInfo ref = this.findRef(name);
        if (ref == null) {
            return null;
        } else {
            return this.peelOrSelf(ref.getObjectId());
        }
    }

    /**
     * Applies process-wide JGit configuration: system properties first, then a WindowCacheConfig
     * installed for the whole JVM, then the DiffRange setup. Repositories opened before this call
     * do not see these settings.
     */
    public static void configureWindowCache() {
        int streamThresholdMb = (new WindowCacheSettings()).getStreamThresholdMb();
        System.setProperty("jgit.windowCache.registerMBeanMonitoring", "false");
        System.setProperty("jgit.fs.disallowReadPipe", "true");
        Settings.initialize();
        WindowCacheConfig cacheConfig = new WindowCacheConfig();
        cacheConfig.setExposeStatsViaJmx(false);
        // The threshold is given in megabytes and converted to bytes in int arithmetic: 50 becomes
        // 52,428,800. Values of 2048 or more exceed the int range.
        cacheConfig.setStreamFileThreshold(streamThresholdMb * 1024 * 1024);
        if (Debugging.isEnabled()) {
            System.setProperty("jgit.debugOpenPacks", "true");
        }

        cacheConfig.install();
        DiffRange.install();
    }

    /**
     * Locates the layout from the given path, then opens it to test validity. Any RepoException
     * along the way, from locating or opening, yields false and is logged only at debug level.
     */
    public static boolean isRepositoryDir(@NotNull Path workTree, @NotNull Settings settings) {
        if (workTree == null) {
            throwNullArgument(0);
        }

        if (settings == null) {
            throwNullArgument(1);
        }

        try {
            // the callees may throw this without declaring it
            if (false) {
                throw (RepoException) null;
            }
            RepoLayout layout = RepoLayout.locate(workTree, settings, true);
            return isRepositoryOpenable(layout.getWorkTree(), layout.getGitDir(), settings);
        } catch (RepoException e) {
            if (log.isDebugEnabled()) {
                log.debug(e.getMessage(), e);
            }

            return false;
        }
    }

    /**
     * Unlike isRepositoryDir, an exception from RepoLayout.locate propagates here. For an openable
     * layout without a working tree, the layout's own directory is returned.
     */
    public static @Nullable Path findWorkTreeDir(Path path, Settings settings) {
        RepoLayout layout = RepoLayout.locate(path, settings, true);
        Path workTree = layout.getWorkTree();
        if (!isRepositoryOpenable(workTree, layout.getGitDir(), settings)) {
            return null;
        }
        return workTree != null ? workTree : layout.getDirectory();
    }

    /**
     * Null-returning form of requireAdminDir; the failure reason is logged at debug level.
     */
    public static @Nullable Path findAdminDirOrNull(Path path) {
        try {
            // the callee may throw this without declaring it
            if (false) {
                throw (RepoException) null;
            }
            return requireAdminDir(path);
        } catch (RepoException e) {
            if (log.isDebugEnabled()) {
                log.debug("No admin directory at " + path + ": " + e.getMessage(), e);
            }

            return null;
        }
    }

    /**
     * Always locates with Settings.DEFAULT, whatever settings the caller otherwise uses.
     */
    public static @NotNull Path requireAdminDir(Path path) {
        Path adminDir = RepoLayout.locate(path, Settings.DEFAULT, true).getGitDir();
        if (adminDir == null) {
            throwNullArgument(2);
        }

        return adminDir;
    }

    /**
     * Finds the admin directory under default settings and checks it with the active backend's
     * validation. Any RepoException gives false.
     */
    public static boolean isAdminDirSafe(@NotNull Path path) {
        if (path == null) {
            throwNullArgument(3);
        }

        try {
            // the callee may throw this without declaring it
            if (false) {
                throw (RepoException) null;
            }
            Path adminDir = requireAdminDir(path);
            return isValidGitDir(adminDir, Settings.DEFAULT);
        } catch (RepoException e) {
            return false;
        }
    }

    /**
     * Walks upward one parent per recursive call, opening a repository at each level through
     * isRepositoryDir. For /a/b/c it tries /a/b/c, /a/b, /a and /, then returns null. The
     * recursion depth equals the number of path segments.
     */
    public static @Nullable Path searchWorkTree(@NotNull Path path, @NotNull Settings settings) {
        if (path == null) {
            throwNullArgument(4);
        }

        if (settings == null) {
            throwNullArgument(5);
        }

        if (log.isDebugEnabled()) {
            log.debug("Trying to find working tree at " + path);
        }

        Path normalized = path.normalize();
        if (isRepositoryDir(normalized, settings)) {
            return normalized;
        } else {
            Path parent = normalized.getParent();
            return parent != null ? searchWorkTree(parent, settings) : null;
        }
    }

    /**
     * Adds a second condition to searchWorkTree: the found directory must also contain a .git
     * entry. This rejects matches found only through other layouts.
     */
    public static @Nullable Path findRepositoryRoot(@NotNull Path path, @NotNull Settings settings) {
        if (path == null) {
            throwNullArgument(6);
        }

        if (settings == null) {
            throwNullArgument(7);
        }

        Path workTree = searchWorkTree(path, settings);
        return workTree != null && hasGitDirEntry(workTree, settings) ? workTree : null;
    }

    /**
     * Re-runs the full isRepositoryDir probe before checking that the .git entry exists.
     */
    public static boolean hasGitDirEntry(Path workTree, Settings settings) {
        return isRepositoryDir(workTree, settings) && Files.exists(workTree.resolve(GIT_DIR_NAME.getName()));
    }

    /**
     * Null-tolerant wrapper around peelOrSelf.
     */
    public static @Nullable Commit resolveOrNull(@Nullable Commit commitId, @NotNull GitRepository repository) {
        if (repository == null) {
            throwNullArgument(8);
        }

        return commitId == null ? null : repository.peelOrSelf(commitId);
    }

    /**
     * Builds a context from the service set for this repository's admin layout plus a factory
     * bound to the repository.
     */
    public static RepoContext createUserContext(GitRepository repo) {
        ServiceSet newSet = Services.instance().forLayout(repo.getAdminDir());
        return new RepoContext(newSet, ServiceFactory.create(repo));
    }

    /**
     * Reads the file at the commit's id and returns null when the path is absent. readFileAtCommit
     * behaves the same but takes a bare id; readFileOrFail throws instead.
     */
    public static @Nullable Object readFileFromCommit(@NotNull RepoPath path, @NotNull CommitInfo commit, @NotNull GitRepository repo, @NotNull StreamConsumer consumer) throws RepoException {
        if (path == null) {
            throwNullArgument(9);
        }

        if (commit == null) {
            throwNullArgument(10);
        }

        if (repo == null) {
            throwNullArgument(11);
        }

        if (consumer == null) {
            throwNullArgument(12);
        }

        return readFileInternal(path, commit.getCommitId(), repo, consumer, false);
    }

    public static @Nullable Object readFileAtCommit(@NotNull RepoPath path, @NotNull Commit commitId, @NotNull GitRepository repo, @NotNull StreamConsumer consumer) throws RepoException {
        if (path == null) {
            throwNullArgument(13);
        }

        if (commitId == null) {
            throwNullArgument(14);
        }

        if (repo == null) {
            throwNullArgument(15);
        }

        if (consumer == null) {
            throwNullArgument(16);
        }

        return readFileInternal(path, commitId, repo, consumer, false);
    }

    public static @Nullable Object readFileOrFail(@NotNull RepoPath path, @NotNull Commit commitId, @NotNull GitRepository repository, @NotNull StreamConsumer consumer) throws RepoException {
        if (path == null) {
            throwNullArgument(17);
        }

        if (commitId == null) {
            throwNullArgument(18);
        }

        if (repository == null) {
            throwNullArgument(19);
        }

        if (consumer == null) {
            throwNullArgument(20);
        }

        return readFileInternal(path, commitId, repository, consumer, true);
    }

    /**
     * Looks the path up non-recursively without requiring it. Both a missing entry and an entry
     * without an id give null.
     */
    public static @Nullable TreeEntryResult findFileEntry(@NotNull RepoPath path, @NotNull Commit commitId, @NotNull GitRepository repository) throws TreeReadException {
        if (path == null) {
            throwNullArgument(21);
        }

        if (commitId == null) {
            throwNullArgument(22);
        }

        if (repository == null) {
            throwNullArgument(23);
        }

        PathEntry pathEntry = repository.findPathEntry(path, false, commitId, false);
        if (pathEntry == null) {
            return null;
        } else {
            Commit blobId = pathEntry.getId();
            return blobId == null ? null : new TreeEntryResult(blobId, pathEntry.getType());
        }
    }

    /**
     * The id goes straight to readObject, so the content of the object with that id is what gets
     * classified. A missing object is an error, because readObjectOrFail passes required=true.
     */
    public static boolean isBinaryAtCommit(@NotNull Commit commitId, @NotNull GitRepository repository) throws RepoException {
        if (commitId == null) {
            throwNullArgument(24);
        }

        if (repository == null) {
            throwNullArgument(25);
        }

        // The consumer returns a boxed Boolean, which is unboxed here.
        return (Boolean) readObjectOrFail(repository, commitId, (stream) -> {
            return isBinaryStream(stream);
        });
    }

    /**
     * Always reads with required=true. A null result therefore comes from the consumer, not from a
     * missing object.
     */
    public static @Nullable Object readObject(GitRepository repository, Commit commitId, @NotNull StreamConsumer consumer) throws RepoException {
        if (consumer == null) {
            throwNullArgument(26);
        }

        return repository.readObject(commitId, consumer, true);
    }

    /**
     * A null consumer result ends in IllegalStateException; a missing object fails inside
     * readObject.
     */
    public static @NotNull Object readObjectOrFail(GitRepository repository, Commit commitId, @NotNull StreamConsumer consumer) throws RepoException {
        if (consumer == null) {
            throwNullArgument(27);
        }

        Object result = Checks.require(readObject(repository, commitId, consumer));
        if (result == null) {
            throwNullArgument(28);
        }

        return result;
    }

    /**
     * Adds both ids of every reflog entry, first then second, so the list follows reflog order and
     * may contain repeats. Null ids are skipped.
     */
    public static List collectReflogIds(@NotNull NamedRef ref, @NotNull GitRepository repo) {
        if (ref == null) {
            throwNullArgument(29);
        }

        if (repo == null) {
            throwNullArgument(30);
        }

        List ids = new ArrayList();
        for (RefEntry entry : (List<RefEntry>) repo.readReflog(ref.getRefName(), false)) {
            Commit newId = entry.getFirstId();
            Commit oldId = entry.getSecondId();
            if (newId != null) {
                ids.add(newId);
            }
            if (oldId != null) {
                ids.add(oldId);
            }
        }
        return ids;
    }

    /**
     * Collects the first id of every reflog entry for each branch, skipping special refs and
     * refs/stash. It then removes any collected id that is a parent of another collected commit.
     * For reflog ids {A, B, C} where C's parent is B, the result is {A, C}. An id whose commit
     * cannot be loaded stays in the set, because that failure is ignored.
     */
    public static Set collectReachableIds(GitRepository repo) throws RepoException {
        Set result = new HashSet();

        try {
            Set<String> branches = ((List<RefInfo>) repo.getBranches()).stream().map((r) -> {
                return r.getName();
            }).collect(Collectors.toSet());

            for (String ref : branches) {
                if (!NamedRef.isSpecial(NamedRef.fromString(ref)) && !ref.equals("refs/stash")) {
                    for (RefEntry entry : (List<RefEntry>) repo.readReflog(ref, false)) {
                        Commit id = entry.getFirstId();
                        if (id == null) {
                            continue;
                        }
                        result.add(id);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Invalid ref names surface from NamedRef.fromString as IllegalArgumentException and
            // are reported as RepoException.
            throw new RepoException(e);
        }

        // Iterates over a snapshot so ids can be removed from result while the loop runs.
        for (Commit tip : (Set<Commit>) new HashSet(result)) {
            try {
                // the callee may throw this without declaring it
                if (false) {
                    throw (RepoException) null;
                }
                repo.getCommitRequired(tip).getParents().forEach(result::remove);
            } catch (RepoException ignore) {
            }
        }

        return result;
    }

    /**
     * Scans the full reflog (all=true) and matches only the second id of each entry.
     */
    public static boolean isInBranch(@NotNull NamedRef ref, @NotNull Commit commitId, @NotNull GitRepository repo) {
        if (ref == null) {
            throwNullArgument(31);
        }

        if (commitId == null) {
            throwNullArgument(32);
        }

        if (repo == null) {
            throwNullArgument(33);
        }

        return ((List<RefEntry>) repo.readReflog(ref.getRefName(), true)).stream().anyMatch((entry) -> {
            return commitId.equals(entry.getSecondId());
        });
    }

    public static @NotNull RepoConfig getUserRepoConfig(Settings settings) throws ConfigLoadException {
        RepoConfig config = RepoConfig.load(settings);
        if (config == null) {
            throwNullArgument(34);
        }

        return config;
    }

    public static @NotNull RepoConfig getRepoConfig(Settings settings) {
        RepoConfig config = RepoConfig.openGlobal(settings);
        if (config == null) {
            throwNullArgument(35);
        }

        return config;
    }

    /**
     * Without an enclosing working tree this falls back to the user-level configuration. Otherwise
     * the configuration is opened at that repository's admin directory.
     */
    public static @NotNull ConfigView getConfigForPath(@NotNull Path path, @NotNull Settings settings) throws ConfigLoadException {
        if (path == null) {
            throwNullArgument(36);
        }

        if (settings == null) {
            throwNullArgument(37);
        }

        Path workTree = searchWorkTree(path, settings);
        // Computed before the null check below, so requireAdminDir runs only when a working tree
        // was found.
        Path adminDir = workTree != null ? requireAdminDir(workTree) : null;
        if (workTree == null) {
            return getUserRepoConfig(settings);
        } else {
            RepoConfig config = RepoConfig.openAt(adminDir, settings);
            if (config == null) {
                throwNullArgument(38);
            }

            return config;
        }
    }

    public static @NotNull RepoConfig getConfigAt(@NotNull Path path, @NotNull Settings settings) {
        if (path == null) {
            throwNullArgument(39);
        }

        if (settings == null) {
            throwNullArgument(40);
        }

        RepoConfig config = RepoConfig.open(path, settings);
        if (config == null) {
            throwNullArgument(41);
        }

        return config;
    }

    public boolean isBareRepo() {
        return this.getWorkTreeOrNull() == null;
    }

    /**
     * A remote counts when promisor is true or a partialclonefilter is set. The scan stops at the
     * first such remote.
     */
    public boolean hasPromisorRemote() throws ConfigSourceException {
        RepoConfig config = this.getConfig();
        List allRemotes = CollectionUtils.copyOf(config.getSubsections("remote"));
        for (String remote : (List<String>) allRemotes) {
            if (!config.getBoolean("remote", remote, "promisor", false) && config.getString("remote", remote, "partialclonefilter") == null) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Three stages, stopping at the first that reports success: local prefetch, a bulk fetch
     * through the options, then one fetchBlob per blob still missing. The first blob that cannot
     * be fetched raises a RepoException. The hint about server fetching is attached only when a
     * promisor remote is configured.
     */
    public void ensureBlobsPresent(@NotNull Set blobIds) throws RepoException {
        if (blobIds == null) {
            throwNullArgument(90);
        }

        if (RepoOptions.prefetchLocally(blobIds, this)) {
            return;
        }
        if (this.repoOptions.fetchFromRemote(blobIds, this)) {
            return;
        }

        List missingIds = CollectionUtils.filterBy(blobIds, BlobFilters.MISSING);
        for (Commit missingId : (List<Commit>) missingIds) {
            if (!this.fetchBlob(missingId, null)) {
                throw new RepoException("Missing blob " + missingId, this.hasPromisorRemote() ? "Not all objects (blobs) could be fetched from the server." : null);
            }
        }
    }

    /**
     * The three isBinary helpers use JGit's RawText heuristic on a byte array, a prefix of given
     * length, or a stream.
     */
    public static boolean isBinaryBytes(byte[] bytes) {
        return RawText.isBinary(bytes);
    }

    public static boolean isBinaryPrefix(byte[] prefix, int length) {
        return RawText.isBinary(prefix, length);
    }

    /**
     * Read errors are wrapped in RepoException, which then leaves through sneakyThrow although the
     * method declares nothing.
     */
    public static boolean isBinaryStream(InputStream stream) {
        try {
            try {
                return RawText.isBinary(stream);
            } catch (IOException | IllegalArgumentException e) {
                throw new RepoException(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The input stream is closed by try-with-resources even when classification fails. Open errors
     * become RepoException.
     */
    public static boolean isBinaryFile(Path path) throws RepoException {
        try {
            try (InputStream input = Files.newInputStream(path)) {
                return isBinaryStream(input);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new RepoException(e);
        }
    }

    /**
     * Runs backend initialisation, then records a trace whatever trackOpen says. A second call
     * replaces the earlier trace for this instance.
     */
    public final void registerOpen() {
        this.doInit();
        synchronized (openTraces) {
            openTraces.put(this, new Exception(this.directory.toString()));
        }
    }

    /**
     * The offset comes from the default time zone at the current instant, converted from
     * milliseconds to minutes: UTC+2 gives 7,200,000 / 60,000 = 120. The name and email are taken
     * as configured and may be null.
     */
    public final UserIdent createSignature() {
        RepoConfig config = this.getConfig();
        Date now = new Date();
        int minutes = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
        return new UserIdent(config.getString("user", null, "name"), config.getString("user", null, "email"), now, minutes);
    }

    /**
     * Prints each recorded trace to standard error while holding the map's lock, so registration
     * and close wait until printing ends.
     */
    public static void dumpOpenTraces() {
        synchronized (openTraces) {
            for (GitRepository key : (Set<GitRepository>) openTraces.keySet()) {
                Exception e = (Exception) openTraces.get(key);
                e.printStackTrace();
            }
        }
    }

    public static void dumpOpenPacks() {
        log.info("Open pack files: " + WindowCacheStats.getStats().getOpenFileCount() + ", bytes per repository: " + WindowCacheStats.getStats().getOpenByteCountPerRepository());
    }

    /**
     * Uses JGit's RAW date format: seconds since the epoch followed by the zone offset.
     */
    public static String formatRawDate(UserIdent ident) {
        return (new GitDateFormatter(GitDateFormatter.Format.RAW)).formatDate(ident.getIdent());
    }

    /**
     * The expression must resolve to exactly one id. Zero matches and several matches both raise
     * the same RepoException.
     */
    public static @NotNull Commit resolveCommitId(@NotNull String name, @NotNull GitRepository repository) throws RepoException {
        if (name == null) {
            throwNullArgument(51);
        }

        if (repository == null) {
            throwNullArgument(52);
        }

        Set commitIds = new HashSet();
        repository.collectCommitIds(name, commitIds);
        if (commitIds.size() != 1) {
            throw new RepoException("Could not find commit for " + name);
        } else {
            Commit commitId = (Commit) commitIds.iterator().next();
            if (commitId == null) {
                throwNullArgument(53);
            }

            return commitId;
        }
    }

    /**
     * Validation is delegated to whichever backend is active.
     */
    public static boolean isValidGitDir(@NotNull Path path, @NotNull Settings settings) {
        if (path == null) {
            throwNullArgument(56);
        }

        if (settings == null) {
            throwNullArgument(57);
        }

        return RepoConfig.useNativeConfig ? NativeRepository.isValidAdminDir(path, settings) : JGitRepository.isValidAdminDir(path, settings);
    }

    /**
     * The probe repository is closed by try-with-resources before the result is returned, so it is
     * removed from openTraces if it was registered. Failures are logged at debug level and
     * reported as false.
     */
    public static boolean isRepositoryOpenable(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings) {
        if (settings == null) {
            throwNullArgument(58);
        }

        try {
            // the callees may throw this without declaring it
            if (false) {
                throw (RepoException) null;
            }
            try (GitRepository repo = open(workTree, adminDir, settings)) {
                return repo.isValid();
            }
        } catch (RepoException e) {
            log.debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Same probe as isRepositoryOpenable, but an invalid repository raises a RepoException and
     * open failures propagate.
     */
    public static void verifyRepository(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings) throws RepoException {
        if (settings == null) {
            throwNullArgument(59);
        }

        try (GitRepository repo = open(workTree, adminDir, settings)) {
            if (!repo.isValid()) {
                throw new RepoException(".git-admin does not look valid");
            }
        }
    }

    public static boolean isValidPath(RepoPath path) {
        try {
            SystemReader.getInstance().checkPath(path.toPathString());
            return true;
        } catch (CorruptObjectException e) {
            log.warn(e.getMessage());
            return false;
        }
    }

    public static GitRepository open(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings) {
        if (settings == null) {
            throwNullArgument(42);
        }

        return openWithOptions(workTree, adminDir, settings, RepoOptions.DEFAULT);
    }

    /**
     * Passes the directory as the working tree and leaves the admin directory for the backend to
     * find.
     */
    public static GitRepository openDirectory(@NotNull Path dir, @NotNull Settings settings) {
        if (dir == null) {
            throwNullArgument(43);
        }

        if (settings == null) {
            throwNullArgument(44);
        }

        return openWithOptions(dir, null, settings, RepoOptions.DEFAULT);
    }

    /**
     * Single point where the backend is chosen for opening. Callers must close the returned
     * handle.
     */
    public static GitRepository openWithOptions(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings, @NotNull RepoOptions repoOptions) {
        if (settings == null) {
            throwNullArgument(45);
        }

        if (repoOptions == null) {
            throwNullArgument(46);
        }

        return RepoConfig.useNativeConfig ? NativeRepository.open(workTree, adminDir, settings, repoOptions) : JGitRepository.open(workTree, adminDir, settings, repoOptions);
    }

    /**
     * Always builds a JGit FileRepository, whatever useNativeConfig says.
     */
    public static @NotNull FileRepository openFileRepository(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings) {
        if (settings == null) {
            throwNullArgument(49);
        }

        FileRepository repository = JGitRepository.createFileRepository(workTree, adminDir, settings);
        if (repository == null) {
            throwNullArgument(50);
        }

        return repository;
    }

    public static MessageDigest newDigest() {
        return Constants.newMessageDigest();
    }

    public static byte[] getBlobTypeBytes() {
        return Constants.encodedTypeString(Constants.OBJ_BLOB);
    }

    public static ByteBuffer readStream(InputStream in, int limit) throws IOException {
        return IO.readWholeStream(in, limit);
    }

    public abstract @Nullable GitIgnoreRuleSet getExclude() throws RepoException;

    /**
     * Returns null unless both user.name and user.email are configured. createSignature, in
     * contrast, accepts missing values.
     */
    public @Nullable static UserIdent getIdentity(GitRepository repository) {
        RepoConfig config = repository.getConfig();
        String userName = config.getString("user", null, "name");
        if (userName == null) {
            return null;
        } else {
            String email = config.getString("user", null, "email");
            if (email == null) {
                return null;
            } else {
                return UserIdent.wrap(new PersonIdent(userName, email));
            }
        }
    }

    public static @NotNull Path getGitDirPath(@NotNull Path path, @NotNull Settings settings) {
        if (path == null) {
            throwNullArgument(61);
        }

        if (settings == null) {
            throwNullArgument(62);
        }

        Path gitDir;
        if (RepoConfig.useNativeConfig) {
            gitDir = NativeRepository.resolveGitDirPath(path, settings);
            if (gitDir == null) {
                throwNullArgument(63);
            }

            return gitDir;
        } else {
            gitDir = JGitRepository.resolveGitDirPath(path, settings);
            if (gitDir == null) {
                throwNullArgument(64);
            }

            return gitDir;
        }
    }

    /**
     * Dispatches on the runtime class. A subclass that is neither backend raises
     * UnsupportedRepoType.
     */
    public static @NotNull GitRepository withOptions(@NotNull GitRepository gitRepository, @NotNull RepoOptions options) {
        if (gitRepository == null) {
            throwNullArgument(65);
        }

        if (options == null) {
            throwNullArgument(66);
        }

        if (gitRepository instanceof NativeRepository) {
            NativeRepository nativeRepo = NativeRepository.withOptions((NativeRepository) gitRepository, options);
            if (nativeRepo == null) {
                throwNullArgument(67);
            }

            return nativeRepo;
        } else if (gitRepository instanceof JGitRepository) {
            GitRepository jgitRepo = JGitRepository.withOptions((JGitRepository) gitRepository, options);
            if (jgitRepo == null) {
                throwNullArgument(68);
            }

            return jgitRepo;
        } else {
            throw new UnsupportedRepoType();
        }
    }

    /**
     * A null partialClone is replaced by the configured default before it is unboxed. When partial
     * clone is off, the action runs on a handle rebuilt with a copy of this repository's options.
     * A RepoException whose root cause is JGit's MissingObjectException is replaced by an
     * explanation naming the feature. Any other failure is rethrown unchanged.
     */
    public static Object runWithPartialCheck(@NotNull GitRepository repo, @NotNull String featureName, @Nullable Boolean partialClone, @NotNull RepoAction action) {
        try {
            if (repo == null) {
                throwNullArgument(69);
            }

            if (featureName == null) {
                throwNullArgument(70);
            }

            if (action == null) {
                throwNullArgument(71);
            }

            if (partialClone == null) {
                partialClone = partialCloneDefault.getValue();
            }

            if (!partialClone) {
                repo = withOptions(repo, RepoOptions.copyOf(repo.repoOptions));
            }

            try {
                return action.run(repo);
            } catch (RepoException e) {
                if (isMissingObject(e)) {
                    throw new RepoException("Missing 'tree' objects", "For partial clones, " + featureName + " currently requires all tree-objects to be present." + "\n\nIf this is no partial clone, this indicates a repository corruption. You should try to reclone the repository.");
                } else {
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resolves the path at the commit, then picks a read strategy by entry type. A gitlink entry
     * yields its id text as UTF-8 bytes to the consumer, without reading any object. A tree entry
     * counts as not found. Anything else is read as an object, with errorOnNull as the required
     * flag, so a missing blob gives null unless the caller asked for failure.
     */
    private static @Nullable Object readFileInternal(@NotNull RepoPath path, @NotNull Commit commitId, @NotNull GitRepository repo, @NotNull StreamConsumer consumer, boolean errorOnNull) throws RepoException {
        if (path == null) {
            throwNullArgument(92);
        }

        if (commitId == null) {
            throwNullArgument(93);
        }

        if (repo == null) {
            throwNullArgument(94);
        }

        if (consumer == null) {
            throwNullArgument(95);
        }

        TreeEntryResult entry = findFileEntry(path, commitId, repo);
        if (entry == null) {
            if (errorOnNull) {
                throw new RepoException("File '" + path + "' not found in commit tree " + commitId);
            } else {
                return null;
            }
        } else {
            Commit blobId = entry.id;
            EntryType type = entry.type;
            Object result;
            if (type == EntryType.GITLINK) {
                try {
                    result = consumer.consume(new ByteArrayInputStream(blobId.asString().getBytes(StandardCharsets.UTF_8)));
                } catch (IOException | IllegalArgumentException e) {
                    throw new RepoException(e);
                }
            } else if (type == EntryType.TREE) {
                if (errorOnNull) {
                    throw new RepoException("File '" + path + "' not found in commit tree " + commitId);
                }

                result = null;
            } else {
                result = repo.readObject(blobId, consumer, errorOnNull);
            }

            return result;
        }
    }

    private static boolean isMissingObject(RepoException e) {
        Throwable rootCause = Exceptions.rootCause(e);
        return rootCause instanceof MissingObjectException;
    }

    static {
        // Logged once, when the class is initialised, because the backend choice is read from a
        // static setting.
        log.info("Git implementation: " + (RepoConfig.useNativeConfig ? "built-in" : "JGit"));
    }

    // reports a violated @NotNull contract; the index identifies the parameter or return value
    private static void throwNullArgument(int index) {
        // The index alone decides the outcome. Indices listed here are return-value checks: no
        // placeholder, no arguments, IllegalStateException. For example, 79 yields "@NotNull
        // method must not return null".
        String message;
        switch (index) {
            case 2:
            case 28:
            case 34:
            case 35:
            case 38:
            case 41:
            case 48:
            case 50:
            case 53:
            case 63:
            case 64:
            case 67:
            case 68:
            case 75:
            case 76:
            case 77:
            case 79:
            case 81:
            case 82:
            case 83:
            case 86:
            case 88:
            case 89:
                message = "@NotNull method must not return null";
                break;
            default:
                // The placeholder is filled with a position string chosen below. Index 1 gives
                // "Argument 1 for @NotNull parameter must not be null".
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        // Return-value messages have no placeholder, so they get an empty argument array.
        int argCount;
        switch (index) {
            case 2:
            case 28:
            case 34:
            case 35:
            case 38:
            case 41:
            case 48:
            case 50:
            case 53:
            case 63:
            case 64:
            case 67:
            case 68:
            case 75:
            case 76:
            case 77:
            case 79:
            case 81:
            case 82:
            case 83:
            case 86:
            case 88:
            case 89:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        // Maps the index to the reported parameter position. Any index not listed falls to "0";
        // for example 0, 9 and 78 all report argument 0.
        switch (index) {
            case 1:
            case 5:
            case 7:
            case 8:
            case 10:
            case 14:
            case 18:
            case 22:
            case 25:
            case 30:
            case 32:
            case 37:
            case 40:
            case 44:
            case 52:
            case 55:
            case 57:
            case 62:
            case 66:
            case 70:
            case 73:
            case 93:
                args[0] = "1";
                break;
            case 2:
            case 28:
            case 34:
            case 35:
            case 38:
            case 41:
            case 48:
            case 50:
            case 53:
            case 63:
            case 64:
            case 67:
            case 68:
            case 75:
            case 76:
            case 77:
            case 79:
            case 81:
            case 82:
            case 83:
            case 86:
            case 88:
            case 89:
                break;
            case 11:
            case 15:
            case 19:
            case 23:
            case 26:
            case 27:
            case 33:
            case 42:
            case 45:
            case 49:
            case 58:
            case 59:
            case 74:
            case 94:
                args[0] = "2";
                break;
            case 12:
            case 16:
            case 20:
            case 46:
            case 71:
            case 95:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
                break;
        }
        // With an empty argument array the return-value message is used unchanged.
        String formatted = String.format(message, args);
        RuntimeException exception;
        // The same return-value indices select IllegalStateException; all others become
        // IllegalArgumentException.
        switch (index) {
            case 2:
            case 28:
            case 34:
            case 35:
            case 38:
            case 41:
            case 48:
            case 50:
            case 53:
            case 63:
            case 64:
            case 67:
            case 68:
            case 75:
            case 76:
            case 77:
            case 79:
            case 81:
            case 82:
            case 83:
            case 86:
            case 88:
            case 89:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
                break;
        }
        throw exception;
    }

    // rethrows any throwable without the compiler requiring it to be declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable passes through unwrapped
        // and the compiler does not require it to be declared. The method never returns, and
        // callers write "throw sneakyThrow(...)" so the compiler sees their path ends.
        throw (T) thrown;
    }
}
