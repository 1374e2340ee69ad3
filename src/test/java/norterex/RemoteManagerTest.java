/*
 * Checks that remote definitions survive a round trip through the two config files a mirror keeps,
 * and that conflicting or incomplete definitions stop a mirror from opening. The first test
 * appends a standard remote to .git/config and loads it. It then adds a hidden remote and saves,
 * reopens to see both come back, and finally removes one and reopens to see the removal persist.
 * The second test builds one bad setup after another in the same temporary directory, and each
 * must make opening fail with a given message fragment.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNURL;

class RemoteManagerTest {
    static final RemoteName SVN = new RemoteName("svn");
    static final String STANDARD = "\turl = file:///repo\n\tfetch = trunk:refs/remotes/trunk\n\tbranches = branches/*:refs/remotes/*\n\ttags = tags/*:refs/remotes/tags/*\n";
    /**
     * JUnit supplies a fresh directory for each test, so every test starts without a mirror.
     */
    @TempDir
    Path dir;

    /**
     * Appends rather than overwrites, creating the file and its parent directories when absent, so
     * repeated calls stack sections in one config file.
     */
    void append(String file, String text) throws Exception {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Reduces remotes to their names as strings so they compare with Set.of literals, ignoring
     * order.
     */
    static Set<String> names(java.util.Collection remotes) {
        return ((java.util.Collection<RemoteSpec>) remotes).stream().map(r -> r.getName().toString()).collect(Collectors.toSet());
    }

    @Test
    void loadsSavesAndRemovesRemotes() throws Exception {
        SvnMirror mirror = SvnMirror.open(dir.toFile());
        append(".git/config", "[svn-remote \"svn\"]\n" + STANDARD);
        RemoteManager manager = new RemoteManager();
        // The section was appended after the mirror opened, so it is this explicit load that reads
        // it.
        manager.load(mirror, mirror.getRepositoryConfig(), mirror.getSecondaryConfig());
        assertTrue(manager.isSvnCompatible());
        RemoteSpec svn = manager.getRemote(SVN);
        // The three mappings in STANDARD must be recognised as the predefined standard layout.
        assertEquals(BranchLayout.standard, svn.getLayout());
        assertEquals("file:///repo", svn.getUrl().toString());

        BranchLayout layout = new BranchLayout(null, new BranchSpec("project/*:refs/remotes/project/*"), null, List.of(new BranchSpec("more/*:refs/remotes/more/*")), List.of("project/old*"));
        manager.addRemote(new RemoteSpec(new RemoteName("hidden"), SVNURL.parseURIEncoded("file:///other"), layout, true));
        manager.saveRemotes(mirror, mirror.getRepositoryConfig(), mirror.getSecondaryConfig());
        assertTrue(Files.readString(dir.resolve(".git/svn/config")).contains("[hidden-remote \"hidden\"]"));

        // A fresh open reads both files again, so these checks see what reached disk rather than
        // the in-memory manager.
        RemoteManager reloaded = SvnMirror.open(dir.toFile()).getRemoteManager();
        assertEquals(Set.of("svn", "hidden"), names(reloaded.getRemotes()));
        assertEquals(Set.of("svn"), names(reloaded.getVisibleRemotes()));
        assertEquals(layout, reloaded.getRemote(new RemoteName("hidden")).getLayout());

        SvnMirror again = SvnMirror.open(dir.toFile());
        again.getRemoteManager().removeRemote(again.getRepositoryConfig(), "svn-remote", SVN);
        again.getRemoteManager().updateConfig(again, again.getRepositoryConfig(), again.getSecondaryConfig());
        assertEquals(Set.of("hidden"), names(SvnMirror.open(dir.toFile()).getRemoteManager().getRemotes()));
        // Looking up a name that is gone throws ConfigException instead of returning null.
        assertThrows(ConfigException.class, () -> again.getRemoteManager().getRemote(SVN));
    }

    @Test
    void refusesBothModesOverlapsAndBadSections() throws Exception {
        // Opened and closed only to create the repository directories.
        SvnMirror.open(dir.toFile()).close();
        append(".git/config", "[svn-remote \"svn\"]\n" + STANDARD);
        // A remote of another section kind in the second file; the two kinds together must fail
        // with "simultaneously".
        append(".git/svn/config", "[svn-git-remote \"other\"]\n\turl = file:///other\n\tfetch = :refs/remotes/other\n");
        assertTrue(assertThrows(ConfigException.class, () -> SvnMirror.open(dir.toFile())).getMessage().contains("simultaneously"));

        Files.delete(dir.resolve(".git/svn/config"));
        // Only the trunk target differs, so the branch and tag refs of both remotes overlap and
        // opening fails with "intersecting".
        append(".git/config", "[svn-remote \"copy\"]\n" + STANDARD.replace("refs/remotes/trunk", "refs/remotes/copy/trunk"));
        assertTrue(assertThrows(ConfigException.class, () -> SvnMirror.open(dir.toFile())).getMessage().contains("intersecting"));

        // writeString replaces the whole config, leaving a section with no url, which is a format
        // error rather than a config conflict.
        Files.writeString(dir.resolve(".git/config"), "[svn-remote \"svn\"]\n\tfetch = trunk:refs/remotes/trunk\n");
        assertTrue(assertThrows(ConfigFormatException.class, () -> SvnMirror.open(dir.toFile())).getMessage().contains("url is missing"));
    }
}
