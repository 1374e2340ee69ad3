package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a path with how far its coverage reaches. Equality and hashing use both parts.
 */
public class CoveredPath
{
    public static CoveredPath ROOT = new CoveredPath(FilePath.ROOT, Coverage.INFINITY);

    /**
     * Returns true if the given {@code CoveredPath} covers the given test path.
     * {@code isFile} decides for a direct child of a path covered with {@link Coverage#FILES}.
     */
    public static boolean covers(CoveredPath cover, FilePath testpath,boolean isFile)
    {
        return covers(cover.path,cover.coverage,testpath,isFile);
    }

    /**
     * Returns true if the path {@code cover} with coverage {@code k} covers the given test path.
     * {@code isFile} decides for a direct child of a path covered with {@link Coverage#FILES}.
     */
    public static boolean covers(FilePath cover, Coverage k,FilePath      testpath,boolean isFile)
    {
        if (Objects.equals(cover,testpath))
        {
            // A covered folder always covers itself.
            return true;
        }
        // EMPTY reaches only the path itself, which was handled above.
        if (k == Coverage.EMPTY)
        {
            return false;
        }
        FilePath testdir = testpath.getParentOrNull();
        if (testdir == null)
        {
            // A path without a parent can only be covered by itself.
            return false;
        }
        if (Objects.equals(cover,testdir))
        {
            // The test path is a direct child of the cover.
            return k != Coverage.FILES || isFile;
        }
        if (k != Coverage.INFINITY)
        {
            return false;
        }
        // More than one level down needs INFINITY. For example, "/a" covers "/a/b/c" because "/a"
        // is an ancestor of "/a/b".
        return cover.isAncestorOf(testdir);
    }


    /**
     * Asks whether cover with coverage k includes testpath needed at coverage g.
     */
    public static boolean covers ( FilePath cover, Coverage k, FilePath testpath, Coverage g )
    {
        if (Objects.equals(cover,testpath))
        {
            // The same path: its coverage must reach at least as far.
            return Coverage.atLeast(k,g);
        }
        if (k == Coverage.EMPTY)
        {
            return false;
        }
        FilePath testdir = testpath.getParentOrNull();
        if (testdir == null)
        {
            return false;
        }
        // A direct child qualifies here only if it needs just EMPTY and the cover has at least
        // IMMEDIATES.
        if (Objects.equals(cover,testdir) && g == Coverage.EMPTY && Coverage.atLeast(k,Coverage.IMMEDIATES))
        {
            return true;
        }
        if (!cover.isAncestorOrSelf(testdir))
        {
            return false;
        }
        // Anything else at or below the cover, including a direct child needing more than EMPTY,
        // needs INFINITY.
        return k == Coverage.INFINITY;
    }

    private final FilePath path;

    private final Coverage coverage;

    public CoveredPath ( @NotNull FilePath path, @NotNull Coverage coverage )
    {
        this.path = path;
        this.coverage = coverage;
    }

    @Override
    public int hashCode()
    {
        // Uses both hashes, consistent with equals comparing both fields.
        return path.hashCode() ^ coverage.hashCode();
    }

    @Override
    public boolean equals ( Object o )
    {
        if (!(o instanceof CoveredPath)) {
            return false;
        }
        CoveredPath g = (CoveredPath) o;
        return path.equals(g.path) && coverage.equals(g.coverage);
    }

    @Override
    public String toString()
    {
        return path + "<" + coverage + ">";
    }

    @NotNull
    public FilePath getPath()
    {
        return path;
    }

    @NotNull
    public Coverage getCoverage()
    {
        return coverage;
    }
}
