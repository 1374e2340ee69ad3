/*
 * Implements GitRepository over a JGit FileRepository that every method shares. open and
 * withOptions locate the git directory through RepoLayout, and the constructor opens the
 * FileRepository. Reads and writes use short-lived RevWalk, TreeWalk, ObjectReader or
 * ObjectInserter instances closed by try-with-resources. Most JGit failures pass through io and
 * leave as RepoException without being declared; tree reads give TreeReadException and id lookups
 * RefLookupException. Some work, fetchBlob among it, runs the git command through runGit instead
 * of JGit.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository on disk, read and written through JGit; its configuration is FileConfig, the JGit
 * side of RepoConfig. Missing blobs of a partial clone are fetched by Git.
 */
public class JGitRepository extends GitRepository {
    @NotNull
    private final RepoLayout layout;
    @NotNull
    final Settings settings;
    @NotNull
    private final FileRepository repository;
    private final RepoLock lock = new RepoLock();

    /**
     * SneakyThrows lets the RepoException from a failed open leave the constructor without a
     * throws clause.
     */
    @SneakyThrows(RepoException.class)
    JGitRepository(@NotNull FileRepositoryBuilder builder, @NotNull Settings settings, @NotNull RepoOptions options) {
        super(builder.getGitDir().toPath(), options, settings, Debugging.isEnabled());
        this.layout = new RepoLayout(builder);
        this.settings = settings;
        try {
            this.repository = new FileRepository(builder);
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
    }

    /**
     * Either path may be null; RepoLayout.setup turns the two into the builder the constructor
     * uses.
     */
    public static @NotNull JGitRepository open(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings, @NotNull RepoOptions options) {
        return new JGitRepository(RepoLayout.setup(workTree, adminDir), settings, options);
    }

    /**
     * Builds a second instance on the same work tree and git directory with new options; the given
     * instance is left open.
     */
    public static @NotNull JGitRepository withOptions(@NotNull JGitRepository repository, @NotNull RepoOptions options) {
        return open(repository.getWorkTreeOrNull(), repository.getGitDir(), repository.settings, options);
    }

    /**
     * Unlike open, gives the bare JGit FileRepository without this class around it.
     */
    @SneakyThrows(RepoException.class)
    public static @NotNull FileRepository createFileRepository(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings) {
        try {
            return new FileRepository(RepoLayout.setup(workTree, adminDir));
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
    }

    /** The git directory of the repository at path, or path/.git where there is none yet. */
    public static @NotNull Path resolveGitDirPath(@NotNull Path path, @NotNull Settings settings) {
        RepoLayout found = RepoLayout.locate(path, settings, false);
        return found != null ? found.getGitDir() : path.resolve(Constants.DOT_GIT);
    }

    public static boolean isValidAdminDir(@NotNull Path path, @NotNull Settings settings) {
        // settings is not consulted; only the directory itself decides.
        return RepoLayout.isGitDir(path);
    }

    /**
     * Runs Git on the given git directory with the input on its standard input; gives its output,
     * or null when it fails.
     */
    static @Nullable String runGit(@NotNull Path gitDir, @NotNull String input, String... args) throws RefLookupException {
        // --git-dir ties the command to this repository, whatever the current directory is.
        List<String> command = new ArrayList<>(List.of("git", "--git-dir=" + gitDir));
        command.addAll(Arrays.asList(args));
        try {
            // Standard error is discarded, so the exit code is the only sign of failure.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Closing stdin right after writing signals end of input to the command; an empty
            // input closes it at once.
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
            // The output is read in full before waitFor; waiting first could block once the pipe
            // buffer fills.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A nonzero exit gives null, not an exception; only failing to start, read or wait
            // throws.
            return process.waitFor() == 0 ? output : null;
        } catch (IOException | InterruptedException e) {
            throw new RefLookupException("Could not run " + command, e);
        }
    }

    /** JGit work whose failures leave as RepoException (MissingEntryException for a missing object), undeclared. */
    @SneakyThrows(RepoException.class)
    private static <T> T io(@NotNull JGitCall<T> call) {
        // RuntimeException and RepoException pass unchanged, so a nested io call is not wrapped
        // twice.
        try {
            return call.call();
        } catch (RuntimeException | RepoException e) {
            throw e;
        } catch (MissingObjectException e) {
            throw new MissingEntryException(e);
        } catch (Exception e) {
            throw new RepoException(e.getMessage(), e);
        }
    }

    /**
     * Lets lambdas handed to io throw any checked exception.
     */
    private interface JGitCall<T> {
        T call() throws Exception;
    }

    @Override
    public @Nullable PathEntry findPathEntry(@NotNull RepoPath path, boolean recursive, @NotNull Commit commit, boolean required) throws TreeReadException {
        // The RevWalk only parses the commit down to its root tree.
        try (RevWalk walk = new RevWalk(repository); TreeWalk tree = new TreeWalk(repository)) {
            tree.addTree(walk.parseTree(commit));
            // PathFilter lets the path's ancestors through as well, so for a/b/c a non-recursive
            // walk first meets a, enters it, meets a/b, enters it and reaches a/b/c.
            tree.setFilter(PathFilter.create(path.toPathString()));
            tree.setRecursive(recursive);
            while (tree.next()) {
                if (tree.getPathString().equals(path.toPathString())) {
                    return new PathEntry(CommitFactory.of(tree.getObjectId(0)), EntryType.of(tree.getFileMode(0)));
                }
                // A recursive walk enters subtrees itself and does not report them, so this
                // entering matters only without recursion.
                if (tree.isSubtree()) {
                    tree.enterSubtree();
                }
            }
        } catch (IOException e) {
            throw new TreeReadException(e.getMessage(), e);
        }
        // Reaching here means the walk ended without meeting the exact path.
        if (required) {
            throw new TreeReadException("No entry '" + path + "' in " + commit.name());
        }
        return null;
    }

    @Override
    public @NotNull RepoLayout getAdminDir() {
        return layout;
    }

    @Override
    public @NotNull DiffRange getDiffRange(int start, int end) {
        return new DiffRange(start, end);
    }

    @Override
    public @NotNull ObjectDatabase getObjectDatabase() {
        return repository.getObjectDatabase();
    }

    /** With changes, the commit's entries against its first parent: the changed ones, or all of them. */
    @Override
    public @NotNull CommitMeta getCommitInfo(Commit commit, boolean withChanges, boolean allEntries) {
        return io(() -> {
            try (RevWalk walk = new RevWalk(repository); TreeWalk tree = new TreeWalk(repository)) {
                RevCommit revCommit = walk.parseCommit(commit);
                // Without changes the tree walk stays unused and the entry list is empty.
                if (!withChanges) {
                    return new CommitMeta(new CommitInfo(revCommit), List.of());
                }
                // A root commit is compared with an empty tree, so all its entries show as added;
                // a merge is compared with its first parent only.
                if (revCommit.getParentCount() > 0) {
                    tree.addTree(walk.parseCommit(revCommit.getParent(0)).getTree());
                } else {
                    tree.addTree(new EmptyTreeIterator());
                }
                tree.addTree(revCommit.getTree());
                tree.setRecursive(true);
                // ANY_DIFF keeps only entries that differ between the two trees; ALL keeps
                // unchanged ones too.
                tree.setFilter(allEntries ? TreeFilter.ALL : TreeFilter.ANY_DIFF);
                // DiffEntry.scan reads the two trees added above as old, then new.
                return new CommitMeta(new CommitInfo(revCommit), DiffEntry.scan(tree));
            }
        });
    }

    @Override
    public @NotNull CommitInfo getCommitWithFlags(Commit commit, CommitFlags flags) {
        return io(() -> {
            try (RevWalk walk = new RevWalk(repository)) {
                return new CommitInfo(walk.parseCommit(commit));
            }
        });
    }

    @Override
    public @NotNull CommitObject getCommitObject(@NotNull Commit commit) throws TreeReadException {
        try (RevWalk walk = new RevWalk(repository)) {
            RevCommit revCommit = walk.parseCommit(commit);
            // A missing commit is an IOException here and surfaces as TreeReadException, not
            // through io.
            return new CommitObject(CommitFactory.of(revCommit.getTree()), new CommitInfo(revCommit).getParents(),
                    UserIdent.wrap(revCommit.getAuthorIdent()), UserIdent.wrap(revCommit.getCommitterIdent()), revCommit.getFullMessage());
        } catch (IOException e) {
            throw new TreeReadException(e.getMessage(), e);
        }
    }

    /** Peels annotated tags; any other object is its own peel. */
    @Override
    public @NotNull Commit peelToCommit(@NotNull Commit src) {
        return io(() -> {
            try (RevWalk walk = new RevWalk(repository)) {
                // parseAny takes any object type, and peel follows tags until it reaches a
                // non-tag, so a tree or blob id comes back unchanged.
                return CommitFactory.of(walk.peel(walk.parseAny(src)));
            }
        });
    }

    @Override
    public @NotNull RevWalkSession openRevWalk(boolean isReverse, Commit... startIds) throws RepoException {
        // The walk is returned open; the caller closes it.
        RevWalkSession walk = new RevWalkSession(repository);
        if (isReverse) {
            walk.sort(RevSort.REVERSE);
        }
        for (Commit id : startIds) {
            // Each start id is parsed and marked inside io, so a missing commit ends the loop with
            // MissingEntryException.
            io(() -> {
                walk.markStart(walk.parseCommit(id));
                return null;
            });
        }
        return walk;
    }

    @Override
    public @NotNull RepoConfig getConfig() {
        // Reads through FileConfig at the git directory, not through the FileRepository's own
        // configuration object.
        return FileConfig.openAt(getGitDir(), settings);
    }

    /** A missing author or committer is the user from the configuration, now. */
    @Override
    public @NotNull Commit createCommit(@NotNull Commit treeId, @NotNull List parents, @Nullable UserIdent author, @Nullable UserIdent committer, @NotNull String message) throws RepoException {
        CommitBuilder builder = new CommitBuilder();
        builder.setTreeId(treeId);
        // The cast is unchecked; parents must hold Commit ids.
        builder.setParentIds((List<Commit>) parents);
        // With both missing, createSignature runs once for author and once for committer, so the
        // two times may differ.
        builder.setAuthor((author != null ? author : createSignature()).getIdent());
        builder.setCommitter((committer != null ? committer : createSignature()).getIdent());
        builder.setMessage(message);
        return io(() -> {
            try (ObjectInserter inserter = repository.newObjectInserter()) {
                ObjectId id = inserter.insert(builder);
                // flush writes the buffered commit out before its id is returned to callers.
                inserter.flush();
                return CommitFactory.of(id);
            }
        });
    }

    @Override
    public @Nullable Object readObject(Commit commitId, @NotNull StreamConsumer consumer, boolean required) throws RepoException {
        // Reader and stream both close once consume returns, so the consumer must be done with the
        // stream by then.
        try (ObjectReader reader = repository.newObjectReader(); InputStream stream = reader.open(commitId).openStream()) {
            return consumer.consume(stream);
        } catch (MissingObjectException e) {
            // Only a missing object may give null; any other read failure always throws.
            if (!required) {
                return null;
            }
            throw new RepoException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
    }

    /** An update of HEAD to newId. */
    @Override
    public RefUpdateInfo getRefUpdate(@NotNull Commit newId) {
        return io(() -> {
            // Only prepares the update of HEAD; no ref is changed here.
            RefUpdate update = repository.updateRef(Constants.HEAD);
            update.setNewObjectId(newId);
            return new RefUpdateInfo(update);
        });
    }

    /** Git fetches the blob from the promisor remote of a partial clone when it reads it. */
    @Override
    public boolean fetchBlob(@NotNull Commit blobId, @Nullable FetchCallback callback) throws RefLookupException {
        // cat-file -e exits with 0 only when the object can be read, and needs no standard input,
        // hence the empty input.
        if (runGit(getGitDir(), "", "cat-file", "-e", blobId.name()) == null) {
            return false;
        }
        // The id leaves the shared set of missing blobs only after Git has confirmed it; the
        // callback hears of it after that.
        BlobFilters.missing.remove(blobId);
        if (callback != null) {
            callback.fetched(blobId);
        }
        return true;
    }

    @Override
    public @NotNull TreeWalker getTreeWalker(@NotNull Commit treeId) {
        TreeWalker walker = new TreeWalker(repository);
        walker.setRecursive(true);
        // The tree is added inside io, so a missing tree leaves as MissingEntryException.
        return io(() -> {
            walker.addTree(treeId);
            return walker;
        });
    }

    @Override
    public @NotNull Set getRefNames() {
        return io(() -> repository.getRefDatabase().getRefs().stream().map(Ref::getName).collect(Collectors.toSet()));
    }

    /** Every ref, HEAD and the stash included. */
    @Override
    public @NotNull List getBranches() {
        return io(() -> repository.getRefDatabase().getRefs().stream().map(RefInfo::new).toList());
    }

    @Override
    public @Nullable RefInfo findRef(@NotNull String name) {
        return io(() -> {
            Ref ref = repository.findRef(name);
            // An unborn HEAD points at a branch that has no commit yet: no ref resolves there.
            return ref != null && ref.getObjectId() != null ? new RefInfo(ref) : null;
        });
    }

    /**
     * The ref's log, newest first (all entries, or only the newest); a ref without a log gives its
     * current id.
     */
    @Override
    public @NotNull List readReflog(String refName, boolean all) {
        return io(() -> {
            List<RefEntry> entries = new ArrayList<>();
            // getReverseEntries(n) gives the newest n entries first; Integer.MAX_VALUE lets all of
            // them through.
            for (ReflogEntry entry : repository.getRefDatabase().getReflogReader(refName).getReverseEntries(all ? Integer.MAX_VALUE : 1)) {
                entries.add(new RefEntry(CommitFactory.of(entry.getNewId()), ObjectId.zeroId().equals(entry.getOldId()) ? null : CommitFactory.of(entry.getOldId())));
            }
            Ref ref = repository.exactRef(refName);
            // Without log entries, the ref's current id becomes the only entry, with no previous
            // id; a missing ref, or one without an id, gives an empty list.
            if (entries.isEmpty() && ref != null && ref.getObjectId() != null) {
                entries.add(new RefEntry(CommitFactory.of(ref.getObjectId()), null));
            }
            return entries;
        });
    }

    @Override
    public @Nullable HeadRef getHeadRef() {
        return io(() -> {
            Ref head = repository.exactRef(Constants.HEAD);
            // A detached HEAD is not symbolic and gives a null branch; the id is HEAD's own, not
            // peeled.
            return head == null ? null : new HeadRef(head.isSymbolic() ? NamedRef.fromString(head.getTarget().getName()) : null, CommitFactory.of(head.getObjectId()));
        });
    }

    /** The remotes' names, or with details their JGit RemoteConfig. */
    @Override
    public @NotNull List listRemotes(boolean withDetails) {
        return io(() -> {
            List<RemoteConfig> remotes = RemoteConfig.getAllRemoteConfigs(repository.getConfig());
            // The list keeps the configuration's order either way.
            return withDetails ? remotes : remotes.stream().map(RemoteConfig::getName).toList();
        });
    }

    @Override
    public @Nullable Integer getRemoteCount() {
        // Reads the configuration again through listRemotes on each call.
        return listRemotes(false).size();
    }

    /** An expression naming one commit adds it; an abbreviated id adds every commit it could mean. */
    @Override
    public void collectCommitIds(@NotNull String expression, @NotNull Set result) throws RefLookupException {
        try (RevWalk walk = new RevWalk(repository)) {
            // resolve takes revision expressions such as HEAD~2 or an abbreviated id; null means
            // nothing matched and the set stays as it was.
            ObjectId id = repository.resolve(expression);
            if (id != null) {
                // parseCommit fails with an IOException for an id that is not a commit, which
                // becomes RefLookupException.
                result.add(CommitFactory.of(walk.parseCommit(id)));
            }
        } catch (AmbiguousObjectException e) {
            // The candidates of an ambiguous abbreviation are added without being parsed, so they
            // need not be commits.
            e.getCandidates().forEach(id -> result.add(CommitFactory.of(id)));
        } catch (IOException | RevisionSyntaxException e) {
            throw new RefLookupException(e.getMessage(), e);
        }
    }

    @Override
    public @Nullable Path resolveAdminPath(@NotNull String relativePath) {
        Path path = getGitDir().resolve(relativePath);
        // null when nothing exists at that path inside the git directory.
        return Files.exists(path) ? path : null;
    }

    /** A hexadecimal id, as in a ref file, with surrounding white space. */
    @Override
    public @NotNull Commit parseIdBytes(byte[] data) throws RefLookupException {
        // trim removes the trailing newline of a ref file, so an id followed by a newline still
        // passes.
        String text = RawParseUtils.decode(data).trim();
        // isId wants a full-length hexadecimal id, so an abbreviated id or a symbolic line such as
        // ref: refs/heads/main is refused.
        if (!ObjectId.isId(text)) {
            throw new RefLookupException("Not an object id: " + text);
        }
        return CommitFactory.of(text);
    }

    /** The one id in a list of lines. */
    @Override
    public @NotNull Commit parseIdList(List data) throws RefLookupException {
        // An empty list fails here as well, as does one with several lines.
        if (data.size() != 1) {
            throw new RefLookupException("Expected one object id, got " + data);
        }
        // Going back through bytes makes parseIdBytes apply the same trimming and check to the
        // single line.
        return parseIdBytes(data.get(0).toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public @NotNull StatusSnapshot getStatusSnapshot() {
        // Computes the status of the whole work tree through JGit on each call.
        return io(() -> new StatusSnapshot(Git.wrap(repository).status().call()));
    }

    @Override
    protected @NotNull RepoLock getLock() {
        // One lock per instance; an instance from withOptions has its own.
        return lock;
    }

    @Override
    protected boolean isValid() {
        // Checks the disk on every call, so doInit sees a repository created elsewhere too.
        return RepoLayout.isGitDir(getGitDir());
    }

    /** Creates the repository where there is none yet. */
    @Override
    protected void doInit() {
        // Init on an existing repository does nothing, since FileRepository.create refuses a
        // repository that is already there.
        if (!isValid()) {
            io(() -> {
                repository.create(isBareRepo());
                return null;
            });
        }
    }

    @Override
    protected void doClose() {
        // Closes the FileRepository that every method of this class works on.
        repository.close();
    }

    /** The rules of info/exclude, or null without that file. */
    @Override
    public @Nullable GitIgnoreRuleSet getExclude() throws RepoException {
        // info/exclude is looked up in the git directory, not in the work tree.
        Path file = getGitDir().resolve("info/exclude");
        if (!Files.exists(file)) {
            return null;
        }
        GitIgnoreRuleSet rules = new GitIgnoreRuleSet();
        try (InputStream stream = Files.newInputStream(file)) {
            // An IOException while reading the rules becomes RepoException, and nothing is
            // returned.
            rules.parse(stream);
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
        return rules;
    }
}
