/*
 * Tests BranchLayout, which maps Subversion paths to Git refs through BranchSpec entries of the
 * form path:ref with * wildcards. The tests cover lookups in both directions on the standard
 * preset, attic refs, the config string, validation of overlapping patterns, excluded branches and
 * extra specs, and layout intersection across repository URLs.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.SVNURL;

/**
 * The branch layout of a Subversion remote.
 */
class BranchLayoutTest {
    private static final BranchSpec TRUNK = new BranchSpec("trunk:refs/remotes/trunk");
    private static final BranchSpec TAGS = new BranchSpec("tags/*:refs/remotes/tags/*");

    @Test
    void standardLayoutBindsPathsAndRefs() {
        BranchLayout layout = BranchLayout.standard;
        BranchSpec foo = new BranchSpec("branches/foo:refs/remotes/foo");
        assertEquals(TRUNK, layout.findSpecByRemote("trunk"));
        assertEquals(foo, layout.findSpecByRemote("branches/foo"));
        assertEquals(new BranchSpec("tags/v1:refs/remotes/tags/v1"), layout.findSpecByRemote("tags/v1"));
        // A path one level below a branch is not a branch itself, but findSpecInParents resolves
        // it to the enclosing branch.
        assertNull(layout.findSpecByRemote("branches/foo/sub"));
        assertEquals(foo, layout.findSpecInParents("branches/foo/sub/dir"));
        assertEquals(foo, layout.findSpecByGitRef("refs/remotes/foo"));
        // A short ref without the refs/remotes/ prefix finds the same spec.
        assertEquals(foo, layout.findSpecByGitRef("foo"));
        assertEquals(foo, layout.findSpecByRef(RefName.create("refs/remotes/foo")));
        assertEquals("foo", layout.getRefPathForBranch("branches/foo"));
        assertEquals("tags/v1", layout.getRefPathForBranch("tags/v1"));
        // The attic ref puts the branch's ref name under refs/remotes/attic/ and appends @ and the
        // revision, here 42.
        assertEquals(RefName.create("refs/remotes/attic/foo@42"), new AtticRefResolver().resolve(layout, foo, 42));
        assertEquals("trunk:refs/remotes/trunk;branches/*:refs/remotes/*;tags/*:refs/remotes/tags/*;", layout.toConfigString());
        assertEquals("standard", layout.toString());
        layout.validate();
    }

    @Test
    void overlappingPatternsFailValidation() {
        BranchLayout layout = new BranchLayout(TRUNK, new BranchSpec("*:refs/remotes/*"), TAGS);
        // The catch-all * pattern also maps tags/v1 to refs/remotes/tags/v1, so validation reports
        // the clashing pair.
        ConfigException e = assertThrows(ConfigException.class, layout::validate);
        assertTrue(e.getMessage().contains("tags/*:refs/remotes/tags/* and *:refs/remotes/*"), e.getMessage());
        for (BranchLayout preset : List.of(BranchLayout.standardTags, BranchLayout.compliant, BranchLayout.initial, BranchLayout.svn)) {
            assertNull(preset.findIntersection(), preset.toString());
        }
        // Across remotes the same refs clash; other refs for the same Subversion paths do not.
        assertTrue(TRUNK.intersects(new BranchSpec("trunk:refs/remotes/trunk")));
        assertFalse(TRUNK.intersects(new BranchSpec("trunk:refs/remotes/other/trunk")));
    }

    @Test
    void bindingRules() throws Exception {
        BranchLayout standard = BranchLayout.standard;
        // "branches/trunk" would take the trunk's ref, so it binds neither way.
        assertNull(standard.findSpecByRemote("branches/trunk"));
        assertNull(standard.findSpecByRef(RefName.create("refs/remotes/foo/bar")));
        // trunk@42 matches only when the flag is true.
        assertTrue(standard.matchesBranch("trunk@42", true));
        assertFalse(standard.matchesBranch("trunk@42", false));
        BranchLayout copy = new BranchLayout(TRUNK, new BranchSpec("branches/*:refs/remotes/*"), TAGS);
        assertEquals(standard, copy);
        // An equal layout that is not the preset itself prints its config string rather than the
        // name "standard".
        assertEquals(standard.toConfigString(), copy.toString());

        // Trunk, a branch pattern, no tags, one extra spec with two wildcards and one excluded
        // branch pattern.
        BranchLayout excluding = new BranchLayout(TRUNK, new BranchSpec("branches/*:refs/remotes/*"), null,
            List.of(new BranchSpec("projects/*/branches/*:refs/remotes/*/*")), List.of("branches/old*"));
        assertNull(excluding.findSpecByRemote("branches/old1"));
        assertNotNull(excluding.findSpecByRemote("branches/new"));
        // Both wildcards carry over in order, so projects/p/branches/b gives refs/remotes/p/b.
        assertEquals("refs/remotes/p/b", excluding.findSpecByRemote("projects/p/branches/b").getGitRef());
        assertTrue(excluding.toConfigString().endsWith(";excludedBranches=branches/old*;"));

        BranchLayout initial = BranchLayout.initial;
        // The initial layout's trunk spec has an empty path, so every directory falls under it.
        assertEquals(new BranchSpec(":refs/remotes/git-svn"), initial.findSpecInParents("any/dir"));
        assertEquals(RefName.create("refs/remotes/attic/git-svn@7"),
            new AtticRefResolver().resolve(initial, initial.getTrunk(), 7));

        SVNURL url = SVNURL.parseURIEncoded("file:///repo/project");
        SVNURL other = SVNURL.parseURIEncoded("file:///repo/other");
        // Layouts at the same URL intersect; the same layout at different URLs does not.
        assertTrue(BranchLayout.intersects(() -> url, standard, () -> url, BranchLayout.svn));
        assertFalse(BranchLayout.intersects(() -> url, standard, () -> other, standard));
    }
}
