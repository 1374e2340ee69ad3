package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@code CoverageIndex} is built from a collection of {@code CoveredPath}s and answers which
 * paths are covered, and how far.
 * <p>
 *     If a directory is mapped with {@link Coverage#IMMEDIATES}, all of its immediate children are
 *     covered; with {@link Coverage#INFINITY}, its entire subtree is covered.
 * </p>
 */
public class CoverageIndex
{
    /**
     * Maps each key to the broadest coverage given for it. originals maps the key to the canonical
     * path last stored under it.
     */
    private final Map coverage;
    private final Map originals;

    /**
     * The tree of parent-child links between the indexed keys.
     */
    private final PathTree tree;

    /**
     * The keys which are covered with {@link Coverage#INFINITY}.
     */
    private final Set infinityRoots;

    /**
     * Every key of an indexed entry together with all of its ancestors.
     */
    private final Set present;

    /**
     * Maps paths to their keys, folding case if requested.
     */
    private final KeyMapper keyMapper;

    /**
     * Whether the root is covered with {@link Coverage#INFINITY}, in which case everything is
     * covered.
     */
    private final boolean hasRootEntry;

    /**
     * Builds an index from a collection of {@code CoveredPath}s.
     *
     * @param entries  A {@code Collection<CoveredPath>}.  It must not be {@code null}.
     * @param foldCase  Whether keys are folded to their case-insensitive form.
     */
    public CoverageIndex( @NotNull Collection entries, boolean foldCase)
    {
        this.keyMapper = KeyMapper.of(foldCase);
        coverage = new HashMap();
        originals = new HashMap();
        tree = PathTree.create();
        infinityRoots = new HashSet();
        present = new HashSet();
        boolean rootFound = false;
        // Non-canonical paths are replaced by their canonical form, keeping the coverage.
        Collection canonicalEntries = new ArrayList();
        for ( Object o : entries) {
            CoveredPath p = (CoveredPath) o;
            FilePath path = p.getPath();
            if (path.isCanonical()) {
                canonicalEntries.add(p);
            } else {
                canonicalEntries.add(new CoveredPath(path.canonical(),p.getCoverage()));
            }
        }
        //
        // Compare entries by path only, using PathOrder.DEFAULT.
        //
        for ( CoveredPath g : (List<CoveredPath>) SetSorter.sorted(canonicalEntries,new CoveredPathComparator(PathOrder.DEFAULT)))
        {
            // Fold the tentative key.
            FilePath path = g.getPath().canonical();
            // Keys come from canonical paths, so entries differing only in a way the mapper
            // removes merge into one key.
            FilePath key = keyMapper.toKey(path);
            // A later entry with the same key overwrites the stored path, so the sort order
            // decides which form is kept.
            originals.put(key,path);
            // Duplicates merge to the broader coverage. For example, FILES then INFINITY gives
            // INFINITY.
            Coverage k = Coverage.broader((Coverage) this.coverage.get(key), g.getCoverage());
            this.coverage.put(key,k);
            // Skip the entry if some ancestor below the root already covers it.
            boolean coveredByAncestor = false;
            FilePath ancestor = key.getParentOrNull();
            // The root is never tested as an ancestor, so a root entry suppresses nothing here.
            while (ancestor != null && ancestor.getParentOrNull() != null && !coveredByAncestor)
            {
                Coverage ancestorCoverage = (Coverage) this.coverage.get(ancestor);
                // Asks whether the ancestor's coverage already includes this key at its merged
                // coverage.
                coveredByAncestor = ancestorCoverage != null && CoveredPath.covers(ancestor,ancestorCoverage,key,k);
                ancestor = ancestor.getParentOrNull();
            }
            if (coveredByAncestor)
            {
                // A skipped entry stays in coverage and originals but is not added to
                // infinityRoots or present.
                continue;
            }
            FilePath node = key;
            while (node != null && node.getParentOrNull() != null && tree.connects (node.getParentOrNull(), node))
            {
                node = node.getParentOrNull();
            }
            if (k == Coverage.INFINITY) {
                infinityRoots.add(key);
                // hasRootEntry is set only when the root itself has INFINITY.
                rootFound |= key.isRoot();
            }
            // Records the key and all its ancestors for isIncluded.
            present.addAll(FilePathUtil.pathChain(key));
        }
        hasRootEntry = rootFound;
    }

    @Override
    public String toString()
    {
        return coverage.toString();
    }

    /**
     * Checks whether this index covers every entry of the given index at least as far as the
     * given index does.
     *
     * @param other  A {@code CoverageIndex} object.  It must not be {@code null}.
     * @return  {@code true} iff this object contains the given object.
     */
    public boolean coversAll(@NotNull CoverageIndex other)
   {
        // A root INFINITY entry covers anything the other index can hold.
        if (hasRootEntry)
        {
            return true;
        }
        for (FilePath p : ((Set<FilePath>) other.coverage.keySet()))
        {
            Assertions.expect(p.isCanonical());
            // Each key of the other index is checked with isFile false and with isFile true, since
            // FILES coverage of a direct child depends on it.
            Coverage thisCoverage = coverageOf(p,false);
            if (thisCoverage == null || !Coverage.atLeast(thisCoverage, Assertions.expect(other.coverageOf(p,false))))
            {
                return false;
            }
            thisCoverage = coverageOf(p,true);
            if (thisCoverage == null || !Coverage.atLeast(thisCoverage, Assertions.expect(other.coverageOf(p,true))))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells if a certain path is covered.
     *
     * @param path  The path must not be null, but may otherwise be any {@code FilePath}.
     * @return  {@code true} iff the path has a coverage.
     */
    public boolean isCovered(@NotNull FilePath path, boolean isFile)
    {
        if (hasRootEntry)
            // Root with a bow on top beats out everything else
            return true;
        // This method canonicalizes before mapping the key. isIncluded and coverageOf map the path
        // as given.
        return coverageOf(keyMapper.toKey(path.canonical()),isFile) != null;
    }

    /**
     * True iff the key of the given path is an indexed key or an ancestor of one.
     *
     * @param path  Any legitimate path.  The path must not be {@code null} but may otherwise be of
     *   any {@code FilePath} value.
     * @return {@code true} as described above.
     */
    public boolean isIncluded(@NotNull FilePath path)
    {
        if (hasRootEntry)
            // Root with a bow on top beats out everything else
            return true;
        FilePath key = keyMapper.toKey(path);
        return present.contains(key);
    }

    /**
     * Collects the coverage which applies at and below the given path, expressed relative to it.
     * @param path  Any legitimate path.  The path must not be {@code null} but may otherwise be of
     *   any {@code FilePath} value.
     * @return  A set of {@code CoveredPath}s relative to the given path.
     */
    public Set coverageBelow(@NotNull FilePath path)
    {
        FilePath key = keyMapper.toKey(path.canonical());
        Set result = new HashSet();
        Set paths = coverage.keySet();
        for (Object each : paths)
        {
            FilePath p = (FilePath) each;
            Assertions.expect(p.isCanonical());
            if (p.equals(key))
            {
                Coverage c = (Coverage) coverage.get(p);
                // An entry at the key itself is reported with the root as its relative path.
                result.add(new CoveredPath(FilePath.ROOT, c));
            }
            else if (p.isAncestorOf(key))
            {
                Coverage c = (Coverage) coverage.get(p);
                if (c == Coverage.INFINITY)
                {
                    // An INFINITY ancestor covers the key and everything below it.
                    result.add(new CoveredPath(FilePath.ROOT,Coverage.INFINITY));
                }
                else if (c == Coverage.IMMEDIATES && key.getParent().equals(p))
                {
                    // An IMMEDIATES parent covers the key itself only.
                    result.add(new CoveredPath(FilePath.ROOT, Coverage.EMPTY));
                }
            }
            else if (key.isAncestorOf(p))
            {
                // Descendants keep the form stored in originals. For example, key "/a" with
                // original "/a/B/c" gives "B/c".
                FilePath relative = rebase((FilePath) originals.get(p), p, key);
                Coverage k = (Coverage) coverage.get(p);
                result.add(new CoveredPath(relative,k));
            }
        }
        return result;
    }

    public boolean hasDescendants(@NotNull FilePath path)
    {
        FilePath key = keyMapper.toKey(path);
        return tree.childrenOf(key).size() > 0;
    }

    /**
     * Determines the coverage of a path: from an infinity entry at or above it, from its own
     * entry, or from the entry of its parent.  Otherwise it returns {@code null}.
     *
     * @param path  A path to identify.  The path must not be {@code null} but may otherwise be of
     *   any {@code FilePath} value.
     * @return  A {@code Coverage} value, else {@code null}.
     */
    @Nullable
    public Coverage coverageOf(@NotNull FilePath path, boolean isFile)
    {
        if (hasRootEntry)
            // Root with a bow on top beats out everything else
            return Coverage.INFINITY;
        FilePath key = keyMapper.toKey(path);
        // INFINITY roots are checked first, so they win over a narrower entry at the key itself.
        for (FilePath k : (Set<FilePath>) infinityRoots)
        {
            if (k.isAncestorOrSelf(key))
            {
                return Coverage.INFINITY;
            }
        }
        // Look first for an entry under this same path.
        Coverage k = (Coverage) coverage.get(key);
        if (k != null)
        {
            return k;
        }
        // Otherwise derive the coverage from the parent's entry.
        FilePath dir = key.getParentOrNull();
        if (dir == null)
        {
            // The root has no parent to match.
            return null;
        }
        k = (Coverage) coverage.get(dir);
        if (k == null)
        {
            return null;
        }
        // Mapping from the parent's entry: EMPTY gives null, FILES gives EMPTY only when isFile is
        // true, IMMEDIATES gives EMPTY, and INFINITY gives INFINITY.
        if (k == Coverage.EMPTY)
        {
            return null;
        }
        if (k == Coverage.FILES)
        {
            return isFile ? Coverage.EMPTY : null;
        }
        if (k == Coverage.IMMEDIATES)
        {
            return Coverage.EMPTY;
        }
        return Coverage.INFINITY;
    }

    /**
     * Tells whether the index has no entries.
     *
     * @return {@code true} iff there are no entries.
     */
    public boolean isEmpty()
    {
        return coverage.isEmpty();
    }

    @NotNull
    private static FilePath rebase ( FilePath original, FilePath path, FilePath ancestor )
    {
        Assertions.expect(original.isCanonical() && path.isCanonical() && ancestor.isCanonical());
        Assertions.expect(ancestor.isAncestorOrSelf(path));
        FilePath originalPrefix = original;
        FilePath pathPrefix = path;
        // Moves path and original up in step, so both must have the same depth. For example,
        // original "/A/B/c", path "/a/b/c" and ancestor "/a" end with prefix "/A" and give "B/c".
        while (!pathPrefix.equals(ancestor))
        {
            pathPrefix = pathPrefix.getParent();
            originalPrefix = originalPrefix.getParent();
        }
        return Assertions.expect(original.relativize(originalPrefix));
    }
}
