/*
 * Tests the repository layer against real repositories that it builds by running the git command
 * line inside a JUnit temporary directory. The helpers git, init and commit set up working trees.
 * repository() builds a fixed history of tags, a branch and a stash that the reading test queries.
 * The two parameterized tests run the same assertions once through GitRepository.open, which
 * yields a NativeRepository, and once through JGitRepository.open. Other tests cover finding a
 * repository from nested, linked and bare directories, identity lookup without user configuration,
 * and fetching blobs that a partial clone left out.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class GitRepositoryTest {
    /**
     * Per-test temporary directory holding every repository and a "home" subdirectory, which
     * serves both as HOME for git processes and as the Settings directory.
     */
    @TempDir
    Path tmp;

    /**
     * Runs "git -C dir" with the given arguments, merging stderr into stdout, and returns the
     * trimmed output. A nonzero exit code fails the test with that output as the message. All
     * output is read before waitFor so a full pipe cannot block the process.
     */
    String git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git", "-C", dir.toString()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Points HOME into the temp directory and disables the system config file, so the real
        // user's git configuration cannot leak into these repositories.
        builder.environment().put("HOME", tmp.resolve("home").toString());
        builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * Creates tmp/home if it is missing (createDirectories does not fail when it exists) and
     * builds Settings on it, with null as the second argument.
     */
    Settings settings() throws Exception {
        return new Settings(Files.createDirectories(tmp.resolve("home")).toFile(), null);
    }

    /**
     * Passes "-b main" so the initial branch is main whatever the default is, which the
     * refs/heads/main assertions rely on.
     */
    Path init(String name) throws Exception {
        Path dir = Files.createDirectories(tmp.resolve(name));
        git(dir, "init", "-q", "-b", "main");
        return dir;
    }

    /**
     * Creates the file's parent directories, writes it, and stages with "add -A". Any other
     * pending change in the work tree therefore lands in the same commit, which is how
     * data/bin.dat enters the second commit.
     */
    void commit(Path dir, String file, String content) throws Exception {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), content);
        git(dir, "add", "-A");
        git(dir, "commit", "-q", "-m", "set " + file);
    }

    /** main: a.txt "one", then "two" with data/bin.dat; tag v1 on the first; branch feature; a stash. */
    Path repository() throws Exception {
        Path dir = init("repo");
        git(dir, "config", "user.name", "Ann Example");
        git(dir, "config", "user.email", "ann@example.org");
        commit(dir, "a.txt", "one\n");
        // An annotated tag, so "v1" names a tag object distinct from its commit; the tests use
        // v1^{commit} for the commit and plain v1 for the tag object.
        git(dir, "tag", "-a", "v1", "-m", "first");
        Files.createDirectories(dir.resolve("data"));
        // Content with NUL bytes, which isBinaryAtCommit is expected to report as binary.
        Files.write(dir.resolve("data/bin.dat"), new byte[]{1, 0, 2, 0});
        commit(dir, "a.txt", "two\n");
        git(dir, "checkout", "-q", "-b", "feature");
        commit(dir, "b.txt", "b\n");
        // Returns to main so HEAD is main again; the stash then records the edit to a.txt, resets
        // the work tree and adds refs/stash.
        git(dir, "checkout", "-q", "main");
        Files.writeString(dir.resolve("a.txt"), "stashed\n");
        git(dir, "stash", "-q");
        return dir;
    }

    /**
     * Turns 40-digit hex output of rev-parse into a Commit; it also wraps blob ids, as in the
     * partial-clone test.
     */
    static Commit id(String hex) {
        return CommitFactory.of(ObjectId.fromString(hex));
    }

    /**
     * Content reader for the readFile and readObject helpers; decoding as UTF-8 lets assertions
     * compare plain strings.
     */
    static Object bytes(java.io.InputStream stream) throws java.io.IOException {
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }

    @ParameterizedTest(name = "jgit={0}")
    @ValueSource(booleans = {false, true})
    void opensAndReadsARepository(boolean jgit) throws Exception {
        Path dir = repository();
        Commit first = id(git(dir, "rev-parse", "v1^{commit}"));
        Commit main = id(git(dir, "rev-parse", "main"));
        Commit feature = id(git(dir, "rev-parse", "feature"));
        Settings settings = settings();
        try (GitRepository repo = jgit ? JGitRepository.open(dir, null, settings, RepoOptions.DEFAULT) : GitRepository.open(dir, null, settings)) {
            // Checks that the parameter really chose the implementation: only the non-JGit open
            // yields a NativeRepository.
            assertEquals(jgit, !(repo instanceof NativeRepository));
            assertEquals(new HeadTarget(NamedRef.fromString("refs/heads/main"), main), repo.getHeadTarget());
            assertEquals(main, repo.getHeadCommit());
            assertEquals(feature, repo.resolveRevision(NamedRef.fromString("refs/heads/feature")));
            assertEquals(first, repo.resolveRevision(NamedRef.fromString("refs/tags/v1")));
            assertEquals(feature, repo.requireRevision(new RemoteRevision(feature)));
            // A 7-character abbreviation of the first commit's id resolves to that commit; a name
            // that matches nothing throws RepoException.
            assertEquals(first, GitRepository.resolveCommitId(first.name().substring(0, 7), repo));
            assertThrows(RepoException.class, () -> GitRepository.resolveCommitId("no-such-ref", repo));

            assertEquals("one\n", GitRepository.readFileAtCommit(RepoPath.parse("a.txt"), first, repo, GitRepositoryTest::bytes));
            assertEquals("two\n", GitRepository.readFileFromCommit(RepoPath.parse("a.txt"), repo.getCommitRequired(main), repo, GitRepositoryTest::bytes));
            // data/bin.dat did not exist in the first commit, so readFileAtCommit returns null
            // rather than throwing, while readFileOrFail on the directory "data" throws.
            assertNull(GitRepository.readFileAtCommit(RepoPath.parse("data/bin.dat"), first, repo, GitRepositoryTest::bytes));
            assertThrows(RepoException.class, () -> GitRepository.readFileOrFail(RepoPath.parse("data"), main, repo, GitRepositoryTest::bytes));
            // findFileEntry yields the tree entry whose id is the blob id that isBinaryAtCommit
            // inspects.
            TreeEntryResult bin = GitRepository.findFileEntry(RepoPath.parse("data/bin.dat"), main, repo);
            TreeEntryResult text = GitRepository.findFileEntry(RepoPath.parse("a.txt"), main, repo);
            assertTrue(GitRepository.isBinaryAtCommit(bin.id, repo));
            assertFalse(GitRepository.isBinaryAtCommit(text.id, repo));

            // tips of every ref but HEAD and the stash, without those that are another's parent
            assertEquals(Set.of(feature, id(git(dir, "rev-parse", "v1"))), GitRepository.collectReachableIds(repo));
            assertEquals(List.of(first), repo.getCommitRequired(main).getParents());
            UserIdent ident = GitRepository.getIdentity(repo);
            assertEquals("Ann Example", ident.name());
            assertEquals("ann@example.org", ident.email());
            // createSignature reports the same name and email that getIdentity reads from the
            // repository config.
            assertEquals("Ann Example", repo.createSignature().name());
            assertEquals("ann@example.org", repo.createSignature().email());
        }
    }

    @ParameterizedTest(name = "jgit={0}")
    @ValueSource(booleans = {false, true})
    void aLinkedWorktreeReadsTheSharedConfigAndAnEmptyRepositoryHasNoHeadCommit(boolean jgit) throws Exception {
        Path dir = repository();
        Path worktree = tmp.resolve("wt");
        // Adds a linked worktree; its config is shared with the main repository, so user.name set
        // there is visible when opening the worktree path.
        git(dir, "worktree", "add", "-q", worktree.toString());
        Path empty = init("empty");
        git(empty, "config", "user.name", "Ann Example");
        git(empty, "config", "user.email", "ann@example.org");
        Settings settings = settings();
        try (GitRepository repo = jgit ? JGitRepository.open(worktree, null, settings, RepoOptions.DEFAULT) : GitRepository.open(worktree, null, settings)) {
            assertEquals("Ann Example", repo.getConfig().getString("user", null, "name"));
            assertEquals("ann@example.org", GitRepository.getIdentity(repo).email());
        }
        try (GitRepository repo = jgit ? JGitRepository.open(empty, null, settings, RepoOptions.DEFAULT) : GitRepository.open(empty, null, settings)) {
            // Before the first commit both parts of HeadTarget are null, even though HEAD already
            // names main.
            assertEquals(new HeadTarget(null, null), repo.getHeadTarget());
            assertNull(repo.getHeadCommit());
            // The commit is made by the git CLI while the repository is open; the assertions
            // expect the open instance to report it.
            commit(empty, "a.txt", "a\n");
            Commit first = id(git(empty, "rev-parse", "HEAD"));
            assertEquals(new HeadTarget(NamedRef.fromString("refs/heads/main"), first), repo.getHeadTarget());
            assertEquals(first, repo.getHeadCommit());
        }
    }

    @Test
    void findsTheRepositoryFromAnyPath() throws Exception {
        Path dir = repository();
        Settings settings = settings();
        Path sub = Files.createDirectories(dir.resolve("data/deeper"));
        assertEquals(dir, GitRepository.findRepositoryRoot(sub, settings));
        // data/deeper/.. is passed unnormalized and is still expected to resolve to the work tree
        // root.
        assertEquals(dir, GitRepository.searchWorkTree(sub.resolve(".."), settings));
        assertEquals(dir, GitRepository.findWorkTreeDir(dir, settings));
        assertEquals(dir.resolve(".git"), GitRepository.requireAdminDir(dir));
        // A subdirectory inside a work tree is not itself a repository directory; only the root
        // holding .git is.
        assertFalse(GitRepository.isRepositoryDir(sub, settings));
        assertTrue(GitRepository.isValidGitDir(dir.resolve(".git"), settings));

        // A directory outside any repository: lookups give false or null, and verifyRepository
        // throws RepoException.
        Path plain = Files.createDirectories(tmp.resolve("plain"));
        assertFalse(GitRepository.isRepositoryDir(plain, settings));
        assertNull(GitRepository.findRepositoryRoot(plain, settings));
        assertNull(GitRepository.findAdminDirOrNull(plain));
        assertThrows(RepoException.class, () -> GitRepository.verifyRepository(plain, null, settings));

        // a work tree whose .git file points at the git directory elsewhere
        Path linked = Files.createDirectories(tmp.resolve("linked"));
        // Uses the "gitdir: <absolute path>" form, which makes linked a work tree backed by the
        // main repository's .git directory.
        Files.writeString(linked.resolve(".git"), "gitdir: " + dir.resolve(".git") + "\n");
        assertTrue(GitRepository.isRepositoryDir(linked, settings));
        // The start path "x" does not exist, and the root is still expected to be found.
        assertEquals(linked, GitRepository.findRepositoryRoot(linked.resolve("x"), settings));
        GitRepository.verifyRepository(linked, null, settings);
        // The git directory is taken from the file, while the work tree stays at linked; HEAD
        // therefore equals main.
        try (GitRepository repo = GitRepository.openDirectory(linked, settings)) {
            assertEquals(dir.resolve(".git"), repo.getGitDir());
            assertEquals(linked, repo.getWorkTreeOrNull());
            assertEquals(id(git(dir, "rev-parse", "main")), repo.getHeadCommit());
        }

        // a bare repository
        Path bare = tmp.resolve("bare.git");
        git(tmp, "clone", "-q", "--bare", dir.toString(), bare.toString());
        assertTrue(GitRepository.isRepositoryDir(bare, settings));
        // Opened with a null work tree and the bare directory as the second argument;
        // getWorkOrAdminDir falls back to that directory.
        try (GitRepository repo = GitRepository.open(null, bare, settings)) {
            assertTrue(repo.isBareRepo());
            assertEquals(bare, repo.getWorkOrAdminDir());
        }
    }

    @Test
    void identityNeedsNameAndEmailAndCloseWorksWithAndWithoutTracking() throws Exception {
        Path dir = init("anonymous");
        Settings settings = settings();
        // Set only for the first open and cleared in finally so that later tests do not see it.
        System.setProperty("norterex.debug", "true");
        try (GitRepository repo = GitRepository.open(dir, null, settings)) {
            assertNull(GitRepository.getIdentity(repo));
            // Config is changed while the repository is open; with only a name set, getIdentity
            // still returns null, while createSignature returns the name with a null email.
            git(dir, "config", "user.name", "Only Name");
            assertNull(GitRepository.getIdentity(repo));
            assertEquals("Only Name", repo.createSignature().name());
            assertNull(repo.createSignature().email());
        } finally {
            System.clearProperty("norterex.debug");
        }
        try (GitRepository repo = JGitRepository.open(dir, null, settings, RepoOptions.DEFAULT)) {
            assertNull(GitRepository.getIdentity(repo));
        }
    }

    @ParameterizedTest(name = "batch={0}")
    @ValueSource(booleans = {false, true})
    void fetchesMissingBlobsOfAPartialClone(boolean batch) throws Exception {
        Path source = init("source");
        git(source, "config", "user.name", "Ann Example");
        git(source, "config", "user.email", "ann@example.org");
        // Lets the source serve the filtered clone below.
        git(source, "config", "uploadpack.allowFilter", "true");
        commit(source, "a.txt", "old\n");
        commit(source, "a.txt", "new\n");
        // "HEAD~1:a.txt" names the blob of the old content, which a blob:none clone does not
        // download at checkout.
        Commit old = id(git(source, "rev-parse", "HEAD~1:a.txt"));
        Path clone = tmp.resolve("clone");
        git(tmp, "clone", "-q", "--filter=blob:none", "file://" + source, clone.toString());

        try (GitRepository repo = JGitRepository.open(clone, null, settings(), new RepoOptions(batch))) {
            assertTrue(repo.hasPromisorRemote());
            assertFalse(repo.getObjectDatabase().has(old));
            // Reading the missing blob inside runWithPartialCheck is expected to fail with this
            // exact message.
            RepoException missing = assertThrows(RepoException.class, () -> GitRepository.runWithPartialCheck(repo, "Blame", true, r -> GitRepository.readObject(r, old, GitRepositoryTest::bytes)));
            assertEquals("Missing 'tree' objects", missing.getMessage());

            repo.ensureBlobsPresent(Set.of(old));
            assertTrue(repo.getObjectDatabase().has(old));
            assertEquals("old\n", GitRepository.readObject(repo, old, GitRepositoryTest::bytes));
            // A second call for a blob that is already present must not fail.
            repo.ensureBlobsPresent(Set.of(old));

            Commit nowhere = id("1111111111111111111111111111111111111111");
            // The blob cannot be fetched; the failure surfaces as a RepoException whose solution
            // text is checked.
            RepoException error = assertThrows(RepoException.class, () -> repo.ensureBlobsPresent(Set.of(nowhere)));
            assertEquals("Not all objects (blobs) could be fetched from the server.", error.getSolution());
        }
    }
}
