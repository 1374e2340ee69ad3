/*
 * Builds a small Subversion repository on disk with SVNKit's commit editor and checks that
 * SvnMirror.fetch turns its revisions into Git commits under refs/remotes. It also unit-tests the
 * editor wrappers, filters and small helpers that fetching relies on. setUp makes five revisions:
 * trunk with two files, an edit plus an executable file, a branch copied from trunk at r2, an edit
 * on the branch together with a directory deletion in trunk, and a tag copied from trunk at r4. It
 * then opens a mirror in a separate directory and saves the repository as a standard-layout
 * remote. Tests add more revisions, fetch, and read files back from Git trees with read, which
 * marks executable files with a trailing asterisk.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.CancelledException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

class SvnFetchTest {
    static final RemoteName SVN = new RemoteName("svn");
    @TempDir
    Path dir;
    SVNURL url;
    SVNRepository svn;
    SvnMirror mirror;
    /**
     * Listener events in arrival order, so a test can compare the whole sequence of progress,
     * revision and end calls at once.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * Records progress as "completed/total", each revision as "r" plus its number, and the finish
     * as "end"; the message and commit arguments are ignored.
     */
    final ProgressListener listener = new ProgressListener() {
        public void onRevisionRange(long completed, long total) {
            heard.add(completed + "/" + total);
        }

        public void onRevision(long revision, String message, boolean committed, CommitInfo commit, long count) {
            heard.add("r" + revision);
        }

        public void onEnd() {
            heard.add("end");
        }
    };

    /**
     * Lets a lambda drive the editor while throwing SVNException.
     */
    interface Edit {
        void run(ISVNEditor e) throws SVNException;
    }

    /**
     * Opens the root at the newest revision, runs the edit, then closes the root and the edit,
     * which creates the revision. The edit must close every directory it opens itself, or closeDir
     * here would close the wrong directory.
     */
    void commit(String message, Edit edit) throws SVNException {
        ISVNEditor e = svn.getCommitEditor(message, null);
        e.openRoot(-1);
        edit.run(e);
        e.closeDir();
        e.closeEdit();
    }

    /**
     * Adds a new file or opens an existing one, then sends the whole text as a delta against no
     * base. Opening a file therefore replaces its content. sendDelta returns the checksum that
     * closeFile expects.
     */
    static void put(ISVNEditor e, String path, String text, boolean add) throws SVNException {
        if (add)
            e.addFile(path, null, -1);
        else
            e.openFile(path, -1);
        e.applyTextDelta(path, null);
        e.closeFile(path, new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(text.getBytes()), e, true));
    }

    @BeforeEach
    void setUp() throws Exception {
        FSRepositoryFactory.setup();
        url = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false);
        svn = SVNRepositoryFactory.create(url);
        commit("r1", e -> {
            e.addDir("trunk", null, -1);
            put(e, "trunk/a.txt", "a1\n", true);
            e.addDir("trunk/dir", null, -1);
            put(e, "trunk/dir/b.txt", "b\n", true);
            e.closeDir();
            e.closeDir();
            e.addDir("branches", null, -1);
            e.closeDir();
            e.addDir("tags", null, -1);
            e.closeDir();
        });
        commit("r2", e -> {
            e.openDir("trunk", -1);
            put(e, "trunk/a.txt", "a2\n", false);
            e.addFile("trunk/run.sh", null, -1);
            // The executable property with no content, so read later returns just "*" for run.sh.
            e.changeFileProperty("trunk/run.sh", "svn:executable", SVNPropertyValue.create("*"));
            e.closeFile("trunk/run.sh", null);
            e.closeDir();
        });
        commit("r3", e -> {
            e.openDir("branches", -1);
            e.addDir("branches/b1", "/trunk", 2);
            e.closeDir();
            e.closeDir();
        });
        commit("r4", e -> {
            e.openDir("branches", -1);
            e.openDir("branches/b1", -1);
            put(e, "branches/b1/a.txt", "b1\n", false);
            e.closeDir();
            e.closeDir();
            e.openDir("trunk", -1);
            e.deleteEntry("trunk/dir", -1);
            e.closeDir();
        });
        commit("r5", e -> {
            e.openDir("tags", -1);
            e.addDir("tags/v1", "/trunk", 4);
            e.closeDir();
            e.closeDir();
        });
        // The mirror lives beside the repository in its own subdirectory.
        mirror = SvnMirror.open(dir.resolve("mirror").toFile());
        mirror.getRemoteManager().addRemote(new RemoteSpec(SVN, url, BranchLayout.standard, false));
        mirror.getRemoteManager().saveRemotes(mirror, mirror.getRepositoryConfig(), mirror.getSecondaryConfig());
    }

    /**
     * Resolves the ref to its recorded revision, then loads that commit.
     */
    RevCommit head(String ref) throws Exception {
        return mirror.loadCommit(mirror.getHeadRevision(ref));
    }

    @SneakyThrows
    String read(RevCommit commit, String path) {
        Repository git = mirror.getRepository();
        try (TreeWalk walk = TreeWalk.forPath(git, path, commit.getTree())) {
            // TreeWalk.forPath returns null for an absent path, so read returns null. The "*"
            // suffix for EXECUTABLE_FILE lets one string check both content and mode.
            return walk == null ? null : new String(git.open(walk.getObjectId(0)).getBytes()) + (walk.getFileMode(0) == FileMode.EXECUTABLE_FILE ? "*" : "");
        }
    }

    @Test
    void fetchTurnsEachRevisionIntoCommitsAndLaterOnlyNewOnes() throws Exception {
        // -1 fetches through the newest revision, r5 here, as the event list shows.
        mirror.fetch(SVN, -1, listener);
        // Progress is reported before each revision and once after the last, as completed out of
        // 5, then end.
        assertEquals(List.of("0/5", "r1", "1/5", "r2", "2/5", "r3", "3/5", "r4", "4/5", "r5", "5/5", "end"), heard);

        // r3 and r5 touch only branches and tags, so trunk's head is its r4 commit and the parents
        // step back to r2 and r1.
        RevCommit r4 = head("refs/remotes/trunk");
        RevCommit r2 = mirror.loadCommit(r4.getParent(0));
        RevCommit r1 = mirror.loadCommit(r2.getParent(0));
        // r1's commit has no parent: trunk's history starts there.
        assertEquals(List.of("r4", "r2", "r1", 0), List.of(r4.getFullMessage(), r2.getFullMessage(), r1.getFullMessage(), r1.getParentCount()));
        assertEquals("a1\n", read(r1, "a.txt"));
        assertEquals("b\n", read(r1, "dir/b.txt"));
        assertEquals("a2\n", read(r2, "a.txt"));
        assertEquals("*", read(r2, "run.sh"));
        assertNull(read(r4, "dir"));

        RevCommit b1 = head("refs/remotes/b1");
        RevCommit b1r3 = mirror.loadCommit(b1.getParent(0));
        assertEquals("b1\n", read(b1, "a.txt"));
        // The copy in r3 gets its own commit with r2's tree unchanged; b1's r4 edit sits on top of
        // it.
        assertEquals(r2, b1r3.getParent(0));
        assertEquals(r2.getTree(), b1r3.getTree());

        RevCommit v1 = head("refs/remotes/tags/v1");
        assertEquals(r4, v1.getParent(0));
        assertEquals(r4.getTree(), v1.getTree());

        // r6 copies a directory of trunk's history and a file within trunk, changing the copy.
        commit("r6", e -> {
            e.openDir("trunk", -1);
            // Copies trunk/dir as of r3, before its deletion in r4, so b.txt returns and is then
            // edited within the copy.
            e.addDir("trunk/dir3", "/trunk/dir", 3);
            put(e, "trunk/dir3/b.txt", "b3\n", false);
            e.closeDir();
            // A file copied within trunk keeps the executable property, shown by "*".
            e.addFile("trunk/run2.sh", "/trunk/run.sh", 5);
            e.closeFile("trunk/run2.sh", null);
            e.closeDir();
        });
        // Reopening proves the next fetch resumes from stored state: only r6 is fetched, with
        // progress starting at 5/6.
        mirror.close();
        mirror = SvnMirror.open(dir.resolve("mirror").toFile());
        heard.clear();
        mirror.fetch(SVN, -1, listener);
        assertEquals(List.of("5/6", "r6", "6/6", "end"), heard);
        RevCommit r6 = head("refs/remotes/trunk");
        assertEquals(r4, r6.getParent(0));
        assertEquals("b3\n", read(r6, "dir3/b.txt"));
        assertEquals("*", read(r6, "run2.sh"));
        // Asking the ref's lookup for revision 7, beyond the newest, still yields r6's commit.
        assertEquals(r6, mirror.getSyncOptions(mirror.getRemoteManager().getRemote(SVN)).lookup(RefName.create("refs/remotes/trunk")).get(7));
    }

    /**
     * Copies with an edit in the same revision, as a working copy commits them: a branch and a
     * tag start from their source's commit, a directory copied from trunk into a branch or from
     * outside every branch into trunk keeps its files, executable bit and edit; the next fetch
     * goes on after them.
     */
    @Test
    void copyWithAnEditInTheSameRevisionKeepsTheSourceAndTheEdit() throws Exception {
        // vendor lies outside every branch, so r6 gives no branch a commit; trunk's parent after
        // r7 is still its r4 commit.
        commit("r6", e -> {
            e.addDir("vendor", null, -1);
            e.addFile("vendor/x.sh", null, -1);
            e.changeFileProperty("vendor/x.sh", "svn:executable", SVNPropertyValue.create("*"));
            e.closeFile("vendor/x.sh", null);
            put(e, "vendor/y.txt", "y\n", true);
            e.closeDir();
        });
        commit("r7", e -> {
            e.openDir("branches", -1);
            // Branch created from trunk at r4 and edited in the same revision.
            e.addDir("branches/b2", "/trunk", 4);
            put(e, "branches/b2/a.txt", "b2\n", false);
            e.closeDir();
            e.openDir("branches/b1", -1);
            // A directory copied from trunk's history into b1, edited in the same revision.
            e.addDir("branches/b1/dir5", "/trunk/dir", 3);
            put(e, "branches/b1/dir5/b.txt", "b6\n", false);
            e.closeDir();
            e.closeDir();
            e.closeDir();
            e.openDir("tags", -1);
            e.addDir("tags/t2", "/trunk", 4);
            e.deleteEntry("tags/t2/run.sh", -1);
            e.closeDir();
            e.closeDir();
            e.openDir("trunk", -1);
            // Brings files from outside any branch into trunk, keeping x.sh's executable bit and
            // the edit to y.txt.
            e.addDir("trunk/lib", "/vendor", 6);
            put(e, "trunk/lib/y.txt", "y7\n", false);
            e.closeDir();
            e.closeDir();
            e.openDir("branches", -1);
            // b3 is copied from b1 as of r6, so it holds b1's a.txt and none of r7's changes to
            // b1.
            e.addDir("branches/b3", "/branches/b1", 6);
            e.closeDir();
            e.openDir("branches/b1", -1);
            e.addDir("branches/b1/lib", "/vendor", 6);
            put(e, "branches/b1/lib/y.txt", "y8\n", false);
            e.closeDir();
            e.closeDir();
            e.closeDir();
        });
        mirror.fetch(SVN, -1, listener);
        RevCommit trunk = head("refs/remotes/trunk");
        assertEquals(List.of("*", "y7\n"), List.of(read(trunk, "lib/x.sh"), read(trunk, "lib/y.txt")));
        RevCommit b2 = head("refs/remotes/b2");
        // b2's only parent is trunk's commit before r7, not a commit made for r7.
        assertEquals(List.of(trunk.getParent(0)), List.of(b2.getParents()));
        assertEquals(List.of("b2\n", "*"), List.of(read(b2, "a.txt"), read(b2, "run.sh")));
        RevCommit t2 = head("refs/remotes/tags/t2");
        assertEquals(List.of(trunk.getParent(0)), List.of(t2.getParents()));
        assertEquals("a2\n", read(t2, "a.txt"));
        assertNull(read(t2, "run.sh"));
        // b1 gets both copies and their edits in one revision, with the executable bit carried
        // over from vendor.
        assertEquals(List.of("b6\n", "y8\n", "*"), List.of(read(head("refs/remotes/b1"), "dir5/b.txt"), read(head("refs/remotes/b1"), "lib/y.txt"), read(head("refs/remotes/b1"), "lib/x.sh")));
        assertEquals("b1\n", read(head("refs/remotes/b3"), "a.txt"));

        commit("r8", e -> {
            e.openDir("trunk", -1);
            put(e, "trunk/a.txt", "a8\n", false);
            e.closeDir();
            e.openDir("branches", -1);
            e.openDir("branches/b2", -1);
            put(e, "branches/b2/a.txt", "b8\n", false);
            e.closeDir();
            e.closeDir();
        });
        mirror.fetch(SVN, -1, listener);
        // Each fetch continues from the heads the previous one left, on trunk and on b2.
        assertEquals(trunk, head("refs/remotes/trunk").getParent(0));
        assertEquals(b2, head("refs/remotes/b2").getParent(0));
        assertEquals(List.of("a8\n", "b8\n", "*"), List.of(read(head("refs/remotes/trunk"), "a.txt"), read(head("refs/remotes/b2"), "a.txt"), read(head("refs/remotes/b2"), "run.sh")));
    }

    /**
     * A remote at a directory that a copy of a whole project makes: the copy brings the
     * project's branches along; a replaced branches directory takes them away.
     */
    @Test
    void aCopiedProjectBringsItsBranches() throws Exception {
        commit("r6", e -> {
            e.addDir("proj", null, -1);
            for (String name : List.of("trunk", "branches", "tags")) {
                // Copies trunk, branches and tags as of r5 under proj.
                e.addDir("proj/" + name, "/" + name, 5);
                e.closeDir();
            }
            e.closeDir();
        });
        commit("r7", e -> {
            // Copies the whole project to "copy" and then edits b1 inside the copy in the same
            // revision.
            e.addDir("copy", "/proj", 6);
            e.openDir("copy/branches", -1);
            e.openDir("copy/branches/b1", -1);
            put(e, "copy/branches/b1/a.txt", "c7\n", false);
            e.closeDir();
            e.closeDir();
            e.closeDir();
        });
        // A new mirror whose remote exists only in memory; fetch uses it without a save.
        mirror = SvnMirror.open(dir.resolve("copy").toFile());
        // The remote's root is /copy, which first appears in r7, so all of its content arrives
        // through the copy.
        mirror.getRemoteManager().addRemote(new RemoteSpec(SVN, url.appendPath("copy", false), BranchLayout.standard, false));
        mirror.fetch(SVN, -1, listener);
        // Trunk's run.sh keeps "*" and tags/v1 arrives with the copy, so the copied project brings
        // trunk, branches and tags along.
        assertEquals(List.of("c7\n", "*", "a2\n"), List.of(read(head("refs/remotes/b1"), "a.txt"), read(head("refs/remotes/trunk"), "run.sh"), read(head("refs/remotes/tags/v1"), "a.txt")));

        // the branches replaced by a copy of the tags: the old ones go to the attic
        commit("r8", e -> {
            e.openDir("copy", -1);
            e.deleteEntry("copy/branches", -1);
            // branches is replaced by a copy of tags; the property change on v1 also changes the
            // new branch in this revision.
            e.addDir("copy/branches", "/copy/tags", 7);
            e.openDir("copy/branches/v1", -1);
            e.changeDirProperty("note", SVNPropertyValue.create("x"));
            e.closeDir();
            e.closeDir();
            e.closeDir();
        });
        mirror.fetch(SVN, -1, listener);
        // The replaced branch b1 stays reachable under an attic ref that carries revision 7, and
        // its normal ref is gone.
        assertNotNull(mirror.getHeadRevision("refs/remotes/attic/b1@7"));
        assertNull(mirror.getHeadRevision("refs/remotes/b1"));
        // The new v1 branch starts from the tag's commit and has the tag's content.
        assertEquals(head("refs/remotes/tags/v1"), head("refs/remotes/v1").getParent(0));
        assertEquals("a2\n", read(head("refs/remotes/v1"), "a.txt"));
    }

    @Test
    void badUrlOrRevisionFailsNamingItAndLeavesTheMirror() throws Exception {
        // 99 is beyond the newest revision (5), and the error must name the requested revision.
        SVNException e = assertThrows(SVNException.class, () -> mirror.fetch(SVN, 99, listener));
        assertTrue(e.getMessage().contains("99"), e.getMessage());
        // Adding a remote under the same name replaces the URL with a path that does not exist.
        mirror.getRemoteManager().addRemote(new RemoteSpec(SVN, SVNURL.parseURIEncoded("file://" + dir.resolve("nothing")), BranchLayout.standard, false));
        e = assertThrows(SVNException.class, () -> mirror.fetch(SVN, -1, listener));
        assertTrue(e.getMessage().contains(dir.resolve("nothing").toString()), e.getMessage());
        // After both failures nothing was written: no refs, stored revision 0 and no listener
        // events.
        assertTrue(mirror.getRepository().getRefDatabase().getRefs().isEmpty());
        assertEquals(0, mirror.getSecondaryConfig().getRevisionFor(SVN));
        assertTrue(heard.isEmpty());
    }

    /**
     * Records the calls that reach it as "add path" or "open path".
     */
    static class Recorder extends EmptyEditor {
        /**
         * Only directory additions and openings are recorded; deletions and file calls pass
         * unseen.
         */
        final List<String> calls = new ArrayList<>();

        public void addDir(String path, String copyFromPath, long copyFromRevision) {
            calls.add("add " + path);
        }

        public void openDir(String path, long revision) {
            calls.add("open " + path);
        }
    }

    @Test
    void existenceCheckFollowsCopiesAndDeletions() throws Exception {
        Recorder recorder = new Recorder();
        SyncOptions options = mirror.getSyncOptions(mirror.getRemoteManager().getRemote(SVN));
        // The checking editor sits in front of recorder and passes on each directory call as add
        // or open.
        ExistenceCheckingEditor editor = new ExistenceCheckingEditor(recorder, 4, null, options, null, true);
        editor.openRoot(-1);
        editor.openDir("trunk", -1);
        // trunk/new does not exist, so it stays an add.
        editor.addDir("trunk/new", null, -1);
        editor.closeDir();
        // trunk/x is a copy of trunk at r1, where trunk/dir existed, so the following add of
        // trunk/x/dir reaches the recorder as an open.
        editor.addDir("trunk/x", "trunk", 1);
        editor.addDir("trunk/x/dir", null, -1);
        editor.closeDir();
        // After this deletion the path is absent, so the next add stays an add.
        editor.deleteEntry("trunk/x/dir", -1);
        editor.addDir("trunk/x/dir", null, -1);
        editor.closeDir();
        // gone is absent from the copied source, so this open is passed on as an add.
        editor.openDir("trunk/x/gone", -1);
        editor.finishEdit();
        assertEquals(List.of("open trunk", "add trunk/new", "add trunk/x", "open trunk/x/dir", "add trunk/x/dir", "add trunk/x/gone"), recorder.calls);
    }

    @Test
    void eachStartOfAnEditStackBeginsAtTheRoot() throws Exception {
        mirror.fetch(SVN, -1, listener);
        BranchSpec trunk = BranchLayout.standard.findSpecByRemote("trunk");
        EditStackBuilder stack = new EditStackBuilder(mirror, mirror.getSyncOptions(mirror.getRemoteManager().getRemote(SVN)), PathFilter.DEFAULT, false, false, false, false);
        // Starting a revision resets the stack to the root, whatever path was entered before.
        stack.startEmpty(trunk, 6, trunk, -1);
        stack.enterPath("dir");
        stack.startEmpty(trunk, 6, trunk, -1);
        // After enterPath and a second startEmpty, the stack is back at the top level.
        assertTrue(stack.atTopLevel());
        stack.enterPath("dir");
        stack.startRevision(trunk, 6, trunk, 4);
        // startRevision also resets it: depth 1 is the root itself, with an empty current path.
        assertEquals(List.of(1, ""), List.of(stack.depth(), stack.currentPath()));
    }

    @Test
    void wrappingEditorTurnsFailuresIntoSvnErrors() {
        ErrorWrappingEditor editor = new ErrorWrappingEditor(new EmptyEditor() {
            // SneakyThrows lets the checked CancelledException escape a method that does not
            // declare it.
            @SneakyThrows
            public void closeDir() {
                throw new CancelledException("stop");
            }

            public void closeFile(String path, String checksum) throws EditException {
                throw new EditException("bad " + path);
            }
        });
        SVNException e = assertThrows(SVNException.class, () -> editor.closeFile("f", null));
        // An edit failure becomes a generic SVN error and keeps the original exception as its
        // cause.
        assertEquals(SVNErrorCode.UNKNOWN, e.getErrorMessage().getErrorCode());
        assertInstanceOf(EditException.class, e.getCause());
        // Cancellation maps to SVNCancelException with the CANCELLED code.
        e = assertThrows(SVNCancelException.class, editor::closeDir);
        assertEquals(SVNErrorCode.CANCELLED, e.getErrorMessage().getErrorCode());
    }

    @Test
    void smallCallsDoWhatTheirNamesSay() throws Exception {
        BranchSpec b1 = BranchLayout.standard.findSpecByRemote("branches/b1");
        // The attic ref joins the branch's short name and the revision with "@": b1 at 3 gives
        // refs/remotes/attic/b1@3.
        assertEquals("refs/remotes/attic/b1@3", new AtticRefResolver().resolve(BranchLayout.standard, b1, 3).getName());

        CachedRevision a = CachedRevision.of(ObjectId.zeroId());
        CachedRevision b = CachedRevision.of(ObjectId.fromString("1111111111111111111111111111111111111111"));
        // APPEND_BOTH puts both values before the list; PREPEND_FIRST keeps only the second when
        // it is present and falls back to the first when it is null.
        assertEquals(List.of(a, b, "c"), ListMerger.APPEND_BOTH.merge(a, b, List.of("c")));
        assertEquals(List.of(b, "c"), ListMerger.PREPEND_FIRST.merge(a, b, List.of("c")));
        assertEquals(List.of(a, "c"), ListMerger.PREPEND_FIRST.merge(a, null, List.of("c")));

        assertTrue(EntryFilter.ACCEPT_ALL.accept(mirror, null, b1, null, List.of(), true, true));
        // With the same other arguments, the outcome of these filters turns on the first of the
        // two flags.
        assertFalse(EntryFilter.NOT_REPLACE.accept(mirror, null, b1, null, List.of(), false, true));
        assertTrue(EntryFilter.NOT_REPLACE_OR_NEW.accept(mirror, null, b1, null, List.of(), false, true));
        assertFalse(EntryFilter.NOT_REPLACE_OR_NEW.accept(mirror, null, b1, null, List.of(), true, true));

        CompositePathFilter filter = new CompositePathFilter();
        // An empty composite matches nothing.
        assertFalse(filter.isMatched(b1, "x", true));
        filter.addFilter(new PathFilter() {
            public boolean isMatched(BranchSpec branch, String path, boolean isFile) {
                return path.endsWith(".o");
            }

            protected boolean isIgnored(BranchSpec branch, String path, boolean isFile) {
                return isFile;
            }
        });
        // The composite answers isIgnored through its added filter, which ignores files and not
        // directories.
        assertTrue(filter.isIgnored(b1, "x", true));
        assertFalse(filter.isIgnored(b1, "x", false));
        PathMatcher matcher = new PathMatcher(mirror, List.of(), List.of(), b1, filter);
        // The matcher over the composite uses isMatched, so "a.o" matches and "a.c" does not.
        assertTrue(new IgnorePathFilter(matcher).matches("a.o"));
        assertFalse(new ExternalsPathFilter(matcher).matches("a.c"));

        String home = System.getProperty("user.home");
        File config = dir.resolve("home/.subversion/config").toFile();
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "[miscellany]\nenable-auto-props = yes\n[auto-props]\n*.sh = svn:executable=*;svn:keywords=Id\n");
        // Points user.home at a temporary Subversion config with auto-props for *.sh; the property
        // is global to the JVM, so finally restores it.
        System.setProperty("user.home", dir.resolve("home").toString());
        try {
            PropertyBag bag = new PropertyBag("x.sh", null, null);
            bag.getProperties().put("svn:eol-style", SVNPropertyValue.create("LF"));
            // BASE returns the bag's own map instance, not a copy.
            assertSame(bag.getProperties(), PropertyProvider.BASE.getProperties(mirror, "x.sh", bag));
            // Auto-props add svn:executable to the existing eol-style, while the filter drops
            // svn:keywords.
            assertEquals(java.util.Set.of("svn:eol-style", "svn:executable"), AutoPropertyProvider.create(new PropertyFilter("svn:keywords")).getProperties(mirror, "x.sh", bag).keySet());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
