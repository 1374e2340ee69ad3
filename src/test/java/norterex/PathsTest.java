package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Path collections and coverage.
 */
class PathsTest {
    private static FilePath p(String path) {
        return FilePath.of(path);
    }

    private static CoverageIndex index(boolean foldCase, Object... pathsAndCoverages) {
        List<CoveredPath> entries = new ArrayList<>();
        for (int i = 0; i < pathsAndCoverages.length; i += 2) {
            entries.add(new CoveredPath(p((String) pathsAndCoverages[i]), (Coverage) pathsAndCoverages[i + 1]));
        }
        return new CoverageIndex(entries, foldCase);
    }

    @Test
    void pathCollectionsAndHelpers() {
        PathMap exact = new PathMap(false);
        exact.put(p("/a"), 1);
        exact.put(p("/A"), 2);
        assertEquals(2, exact.paths().size());
        assertEquals(1, exact.get(p("/a")));
        PathMap folded = new PathMap(true);
        folded.put(p("/a"), 1);
        folded.put(p("/A"), 2);
        assertEquals(List.of(2), new ArrayList<>(folded.values()));
        assertTrue(folded.containsPath(p("/a")));

        KeyedPathSet set = new KeyedPathSet(KeyMapper.of(true));
        assertTrue(set.add(p("/dir/X")));
        assertFalse(set.add(p("/Dir/x")));
        KeyedPathSet exactSet = new KeyedPathSet(KeyMapper.of(false));
        exactSet.add(p("/dir/X"));
        assertFalse(exactSet.contains(p("/Dir/x")));

        assertEquals(List.of(p("/"), p("/a"), p("/a/b"), p("/a/b/c")), FilePathUtil.pathChain(p("/a/b/c")));
        assertEquals(p("/a"), FilePathUtil.commonAncestor(p("/a/b/c"), p("/a/d")));
        assertEquals(FilePath.ROOT, FilePathUtil.commonAncestor(p("/ab"), p("/a")));
        assertEquals(p("a/b"), FilePathUtil.commonSuffix(p("/x/a/b"), p("/y/a/b")));
        assertEquals(p("b/c"), FilePathUtil.relativePath(Path.of("/x/a"), Path.of("/x/a/b/c")));
        assertNull(FilePathUtil.relativePath(Path.of("/x/a"), Path.of("/x/ab")));
        assertEquals(".", FilePathUtil.toPathString(FilePath.ROOT));
        assertEquals("a/b", FilePathUtil.toPathString(p("/a/b")));
        assertEquals(p("/a?b/c"), FilePathUtil.sanitizeControlChars(p("/a\tb/c")));
        assertEquals("/a/", SlashUtil.ensureTrailingSlash(SlashUtil.ensureLeadingSlash("a")));

        List<FilePath> sorted = new ArrayList<>(List.of(p("/a-b"), p("/a/z")));
        sorted.sort(SegmentComparator.INSTANCE);
        assertEquals(List.of(p("/a/z"), p("/a-b")), sorted);
    }

    @Test
    void foldingAndCanonicalForms() {
        assertEquals("\uffffabc", CaseFold.lowerCase("\uffffABC"));
        assertTrue(CaseFold.compareIgnoreCase("\uffff", "\u0000") > 0);
        assertEquals(0, CaseFold.compareIgnoreCase("ÄB", "äb"));
        assertTrue(CaseFold.compareIgnoreCase("ab", "ABC") < 0);

        assertEquals(p("/a/c"), p("/a/./b/../c/").canonical());
        assertEquals(p("../x"), p("a/../../x").canonical());
        assertFalse(p("/a//b").isCanonical());
        assertNull(p("/a/b").relativize(p("/b")));

        assertEquals("/x/a/c", FilePathUtil.canonicalString(Path.of("/x/a/b/../c/"), true));
        assertEquals("/x/Mixed", FilePathUtil.canonicalString(Path.of("/x/Mixed"), false));
        assertThrows(NotAbsolutePathException.class, () -> FilePathUtil.canonicalString(Path.of("x"), false));
    }

    @Test
    void coverageIndex() {
        CoverageIndex index = index(false, "/trunk", Coverage.IMMEDIATES, "/trunk/doc", Coverage.FILES,
            "/branches", Coverage.EMPTY, "/tags", Coverage.INFINITY);
        assertEquals(Coverage.INFINITY, index.coverageOf(p("/tags/v1/x"), false));
        assertEquals(Coverage.EMPTY, index.coverageOf(p("/trunk/src"), false));
        assertFalse(index.isCovered(p("/trunk/src/x"), true));
        assertTrue(index.isCovered(p("/trunk/doc/a.txt"), true));
        assertFalse(index.isCovered(p("/trunk/doc/a.txt"), false));
        assertTrue(index.isCovered(p("/branches"), false));
        assertFalse(index.isCovered(p("/branches/b1"), true));
        assertTrue(index.isIncluded(FilePath.ROOT));
        assertFalse(index.isIncluded(p("/other")));
        assertEquals(Set.of(new CoveredPath(FilePath.ROOT, Coverage.IMMEDIATES), new CoveredPath(p("doc"), Coverage.FILES)),
            index.coverageBelow(p("/trunk")));
        assertEquals(Set.of(new CoveredPath(FilePath.ROOT, Coverage.INFINITY)), index.coverageBelow(p("/tags/v1")));
        assertTrue(index.hasDescendants(FilePath.ROOT));
        assertFalse(index.hasDescendants(p("/tags/v1")));
        assertTrue(index.coversAll(index(false, "/tags/v1", Coverage.INFINITY)));
        assertFalse(index.coversAll(index(false, "/other", Coverage.INFINITY)));
        assertFalse(index.isCovered(p("/TAGS/v1"), false));
        assertTrue(index(true, "/tags", Coverage.INFINITY).isCovered(p("/TAGS/v1"), false));
    }

    @Test
    void coverageRules() {
        assertFalse(CoveredPath.covers(p("/a"), Coverage.FILES, p("/a/b"), false));
        assertTrue(CoveredPath.covers(p("/a"), Coverage.FILES, p("/a/b"), true));
        assertFalse(CoveredPath.covers(p("/a"), Coverage.IMMEDIATES, p("/a/b/c"), true));
        assertTrue(CoveredPath.covers(p("/a"), Coverage.INFINITY, p("/a/b/c"), false));
        assertFalse(CoveredPath.covers(p("/a"), Coverage.INFINITY, p("/ab/c"), false));
        assertTrue(CoveredPath.covers(p("/a"), Coverage.IMMEDIATES, p("/a/b"), Coverage.EMPTY));
        assertFalse(CoveredPath.covers(p("/a"), Coverage.IMMEDIATES, p("/a/b"), Coverage.FILES));
        assertTrue(Coverage.atLeast(Coverage.IMMEDIATES, Coverage.FILES));
        assertSame(Coverage.INFINITY, Coverage.broader(Coverage.FILES, Coverage.INFINITY));

        // Duplicates merge to the broader coverage; a non-canonical path counts as its canonical form.
        CoverageIndex merged = index(false, "/a", Coverage.FILES, "/a/./", Coverage.INFINITY, "/a/b", Coverage.EMPTY);
        assertEquals(Coverage.INFINITY, merged.coverageOf(p("/a/b/c"), false));
        assertTrue(merged.coversAll(index(false, "/a", Coverage.IMMEDIATES)));
        assertFalse(index(false, "/a", Coverage.FILES).coversAll(index(false, "/a", Coverage.IMMEDIATES)));
        assertTrue(index(false, "/", Coverage.INFINITY).coversAll(index(false, "/x/y", Coverage.INFINITY)));

        // Entries below a folded key keep their own case relative to it.
        assertEquals(Set.of(new CoveredPath(p("B/c"), Coverage.EMPTY)), index(true, "/A/B/c", Coverage.EMPTY).coverageBelow(p("/a")));
    }
}
