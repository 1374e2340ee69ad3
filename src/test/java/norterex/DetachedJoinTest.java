/*
 * Tests DetachedJoin, which joins a mirror that started from a parentless "detached" trunk head
 * with the background clone kept in that mirror's detached directory, a clone that fetched the
 * early history. prepare builds a local SVN repository with SVNKit and fetches the clone up to r3.
 * It then plants a parentless r3 commit in the main mirror, records the detached-fetch state in
 * the secondary config and fetches the later revisions. The first test checks that r4..r6 are
 * rebuilt on the clone's r3 commit, with lookups, tags, attic branches, progress and cleanup. The
 * second checks that a tree mismatch fails and leaves everything in place.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

class DetachedJoinTest {
    static final RemoteName SVN = new RemoteName("svn");
    static final String TRUNK = "refs/remotes/trunk";
    @TempDir
    Path dir;
    SVNURL url;
    SVNRepository svn;
    SvnMirror main;
    File detached;
    CachedRevision head;
    CachedRevision joinCommit;
    /**
     * Each progress report is kept as "completed/total", so tests can compare the exact sequence.
     */
    final List<String> heard = new ArrayList<>();
    final ProgressListener listener = new ProgressListener() {
        public void onRevisionRange(long completed, long total) {
            heard.add(completed + "/" + total);
        }

        public void onRevision(long revision, String message, boolean committed, CommitInfo commit, long count) {
        }

        public void onEnd() {
        }
    };

    /**
     * Opens the root at revision -1 (the latest), lets edit change it, then closes the root and
     * the edit, which makes the commit.
     */
    void commit(String message, SvnFetchTest.Edit edit) throws SVNException {
        ISVNEditor e = svn.getCommitEditor(message, null);
        e.openRoot(-1);
        edit.run(e);
        e.closeDir();
        e.closeEdit();
    }

    /**
     * Wraps edit inside an opened trunk directory, for commits that change only trunk.
     */
    void trunk(String message, SvnFetchTest.Edit edit) throws SVNException {
        commit(message, e -> {
            e.openDir("trunk", -1);
            edit.run(e);
            e.closeDir();
        });
    }

    /**
     * Trunk changes in r1..r6 and is tagged as tags/v1 in r2. The background clone in the main
     * mirror's detached directory is fetched up to r3. The main mirror starts from a detached head
     * at r3, a commit without parents that holds the tree of the clone's trunk at treeRevision,
     * and then fetches r4..r6.
     */
    void prepare(long treeRevision) throws Exception {
        // Registers SVNKit's local-file repository access, which both the create calls need.
        FSRepositoryFactory.setup();
        url = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false);
        svn = SVNRepositoryFactory.create(url);
        commit("r1", e -> {
            e.addDir("trunk", null, -1);
            SvnFetchTest.put(e, "trunk/a.txt", "a1\n", true);
            e.addDir("trunk/dir", null, -1);
            SvnFetchTest.put(e, "trunk/dir/b.txt", "b\n", true);
            e.closeDir();
            e.closeDir();
            e.addDir("tags", null, -1);
            e.closeDir();
        });
        commit("r2", e -> {
            e.openDir("trunk", -1);
            SvnFetchTest.put(e, "trunk/a.txt", "a2\n", false);
            e.closeDir();
            e.openDir("tags", -1);
            // tags/v1 is copied from trunk at r1, so the tag's commit must have trunk's r1 commit
            // as its parent after the join.
            e.addDir("tags/v1", "/trunk", 1);
            e.closeDir();
            e.closeDir();
        });
        trunk("r3", e -> SvnFetchTest.put(e, "trunk/c.txt", "c\n", true));
        trunk("r4", e -> SvnFetchTest.put(e, "trunk/a.txt", "a4\n", false));
        // r5 deletes trunk/dir, so later trees lack dir/b.txt.
        trunk("r5", e -> e.deleteEntry("trunk/dir", -1));
        trunk("r6", e -> SvnFetchTest.put(e, "trunk/c.txt", "c6\n", false));

        RemoteSpec remote = new RemoteSpec(SVN, url, BranchLayout.standard, false);
        main = SvnMirror.open(dir.resolve("main").toFile());
        // The detached directory of the main mirror holds the background clone, opened here as a
        // mirror of its own.
        detached = main.getFileLayout().getDetachedDirectory();
        SvnMirror background = SvnMirror.open(detached);
        // Both mirrors get the same remote, saved into their own configs.
        for (SvnMirror mirror : List.of(main, background)) {
            mirror.getRemoteManager().addRemote(remote);
            mirror.getRemoteManager().saveRemotes(mirror, mirror.getRepositoryConfig(), mirror.getSecondaryConfig());
        }
        // The clone fetches only up to r3, where the detached history begins.
        background.fetch(SVN, 3, listener);
        RevisionLookup lookup = background.getSyncOptions(remote).getRevisionLookup(TRUNK);
        // joinCommit is the clone's own trunk commit for r3, which the join must put in place of
        // the detached head.
        joinCommit = lookup.get(3);
        // A parentless commit with the tree of the clone's trunk at treeRevision; with 3 its tree
        // equals joinCommit's, while with 2 it lacks c.txt. The author also serves as committer.
        RevCommit source = background.loadCommit(lookup.get(treeRevision));
        org.eclipse.jgit.lib.CommitBuilder builder = new org.eclipse.jgit.lib.CommitBuilder();
        builder.setTreeId(source.getTree());
        builder.setAuthor(source.getAuthorIdent());
        builder.setCommitter(source.getAuthorIdent());
        builder.setMessage("r3");
        head = CachedRevision.of(background.insert(Constants.OBJ_COMMIT, builder.build()));
        // The detached head reaches the main mirror by a JGit fetch from the clone's .git through
        // a temporary ref mapped onto trunk; the ref is then deleted so the clone keeps no extra
        // ref.
        setRef(background, "refs/detached", head);
        Git.wrap(main.getRepository()).fetch().setRemote(new File(detached, ".git").getPath()).setRefSpecs("refs/detached:" + TRUNK).call();
        setRef(background, "refs/detached", null);
        background.close();

        // The main mirror's revision store maps trunk r3 to the detached head.
        main.getRevisionStore().add("svn", TRUNK, 3, head, "trunk");
        SecondaryConfigFile state = main.getSecondaryConfig();
        // The state the join reads: the remote, the branch as "trunk:" plus its ref, revision 3
        // and the detached head's hash. The mirror's fetched revision is set to 3 so the next
        // fetch starts at r4.
        state.writeValue("detached-fetch", null, "remote", "svn");
        state.writeValue("detached-fetch", null, "branch", "trunk:" + TRUNK);
        state.writeValue("detached-fetch", null, "revision", "3");
        state.writeValue("detached-fetch", null, "head", head.name());
        state.setRevisionFor(SVN, 3);
        main.fetch(SVN, -1, listener);
        // Reports from setup are dropped, so tests see only the join's progress.
        heard.clear();
    }

    /**
     * Force-updates the ref to id, or deletes it when id is null.
     */
    static void setRef(SvnMirror mirror, String name, ObjectId id) throws Exception {
        RefUpdate update = mirror.getRepository().updateRef(name);
        update.setForceUpdate(true);
        if (id == null) {
            update.delete();
        } else {
            update.setNewObjectId(id);
            update.update();
        }
    }

    /**
     * Trunk's commits from its head along first parents.
     */
    static List<RevCommit> history(SvnMirror mirror) {
        List<RevCommit> commits = new ArrayList<>();
        // Follows first parents until a commit with none; before the join this stops at the
        // detached head.
        for (RevCommit commit = mirror.loadCommit(mirror.getHeadRevision(TRUNK)); ; commit = mirror.loadCommit(commit.getParent(0))) {
            commits.add(commit);
            if (commit.getParentCount() == 0) {
                return commits;
            }
        }
    }

    @Test
    void joinPutsTheMainHistoryOnTheBackgroundClone() throws Exception {
        prepare(3);
        // a branch that only the main mirror has, deleted again
        commit("r7", e -> {
            e.addDir("branches", null, -1);
            e.addDir("branches/b1", "/trunk", 6);
            SvnFetchTest.put(e, "branches/b1/a.txt", "b1\n", false);
            e.closeDir();
            e.closeDir();
        });
        commit("r8", e -> {
            e.openDir("branches", -1);
            e.deleteEntry("branches/b1", -1);
            e.closeDir();
        });
        main.fetch(SVN, -1, listener);
        heard.clear();
        List<RevCommit> before = history(main);
        assertEquals(List.of("r6", "r5", "r4", "r3"), before.stream().map(RevCommit::getFullMessage).toList());
        assertEquals(head, before.get(3));

        new DetachedJoin(main, SVN, new DetachedContext()).run(listener);
        // The join reports three times against a total of 20.
        assertEquals(List.of("10/20", "17/20", "20/20"), heard);
        // On success the background clone's directory is removed.
        assertFalse(detached.exists());

        // Reopening from disk shows what the join wrote, not state cached in main.
        SvnMirror joined = SvnMirror.open(dir.resolve("main").toFile());
        List<RevCommit> after = history(joined);
        assertEquals(List.of("r6", "r5", "r4", "r3", "r2", "r1"), after.stream().map(RevCommit::getFullMessage).toList());
        // r3 is now the clone's commit, and r6..r3 keep the trees the main mirror had built.
        assertEquals(joinCommit, after.get(3));
        for (int i = 0; i < 4; i++) {
            assertEquals(before.get(i).getTree(), after.get(i).getTree());
        }
        SyncOptions options = joined.getSyncOptions(joined.getRemoteManager().getRemote(SVN));
        // History is newest first, so revision N sits at index 6 - N: r6 at 0, r1 at 5.
        for (int revision = 1; revision <= 6; revision++) {
            assertEquals(after.get(6 - revision), options.getRevisionLookup(TRUNK).get(revision));
        }
        // The tag and the attic branch are rebuilt onto the joined history: the tag's parent is r1
        // (index 5) and b1's parent is r6 (index 0).
        CachedRevision tag = joined.getHeadRevision("refs/remotes/tags/v1");
        assertEquals(tag, options.getRevisionLookup("refs/remotes/tags/v1").get(2));
        assertEquals(after.get(5), joined.loadCommit(tag).getParent(0));
        CachedRevision branch = joined.getHeadRevision("refs/remotes/attic/b1@7");
        assertEquals(branch, options.getRevisionLookup("refs/remotes/b1").get(7));
        assertEquals(after.get(0), joined.loadCommit(branch).getParent(0));

        assertEquals(url, joined.getRemoteManager().getRemote(SVN).getUrl());
        // The remote URL and the fetched revision 8 survive the join, the secondary config reports
        // no remote, and the repository config names svn as svn-remote.
        assertEquals(8, joined.getSecondaryConfig().getRevisionFor(SVN));
        assertNull(joined.getSecondaryConfig().getRemote());
        assertEquals("svn", joined.getRepositoryConfig().readValue("svn", null, "svn-remote"));
        joined.close();
        main.close();
    }

    @Test
    void aBackgroundCloneWithAnotherTreeFailsAndStays() throws Exception {
        // The detached head gets r2's tree, which lacks c.txt, so it cannot stand in for the
        // clone's r3.
        prepare(2);
        CloneRuntimeException e = assertThrows(CloneRuntimeException.class, () -> new DetachedJoin(main, SVN, new DetachedContext()).run(listener));
        assertTrue(e.getMessage().contains(head.name()) && e.getMessage().contains(joinCommit.name()), e.getMessage());
        assertTrue(e.getMessage().contains("Tree sizes are different."), e.getMessage());
        // The failure comes after the first progress report.
        assertEquals(List.of("10/20"), heard);

        // With the tree check on, the handlers' comparison names the path.
        DetachedJoin.enableTreeCheck();
        e = assertThrows(CloneRuntimeException.class, () -> new DetachedJoin(main, SVN, new DetachedContext()).run(listener));
        assertTrue(e.getMessage().contains("c.txt differs"), e.getMessage());

        // After the failure the clone's revision data remains, no tag was added to the main mirror
        // and its detached head still holds r3.
        assertTrue(new File(detached, ".git/svn/revisions").exists());
        assertNull(main.getHeadRevision("refs/remotes/tags/v1"));
        assertEquals(head, history(main).get(3));
        main.close();
    }
}
