package norterex;

import java.util.Comparator;

/**
 * This class compares absolute {@code FilePath} instances segment by segment.  Corresponding
 * segments are compared one after the other; the first unequal pair decides the order.
 */
public final class SegmentComparator
    implements Comparator
{
    /**
     * This {@code Comparator} singleton instance can be used to make comparisons without
     * constructing another instance.
     */
    public static final Comparator INSTANCE = new SegmentComparator();

    /**
     * We create this instance through a singleton.
     */
    private SegmentComparator()
    {
    }

    /**
     * Both names must start with '/'. Segments are the text between slashes, compared left to
     * right, so "/a/b" against "/a/c" is decided by "b" against "c" alone.
     */
    public int comparePaths ( FilePath path1, FilePath path2 )
    {
        String name1 = path1.toString();
        String name2 = path2.toString();
        Assertions.expect ( name1.startsWith("/") );
        Assertions.expect ( name2.startsWith("/") );
        int start = 1;
        while (true)
        {
            int end1 = name1.indexOf('/',start);
            int end2 = name2.indexOf('/',start);
            boolean more1 = end1 >= 0;
            boolean more2 = end2 >= 0;
            String segment1 = more1 ? name1.substring(start, end1) : name1.substring(start);
            String segment2 = more2 ? name2.substring(start, end2) : name2.substring(start);
            int compare = Compare.compare(segment1, segment2);
            if (compare != 0)
            {
                return compare;
            }
            // Every segment so far was equal, so which path still has segments left decides the
            // order.
            if (!more1 || !more2)
            {
                // At least one path has no further segments.
                return -Compare.compare(more1, more2);
            }
            // Equal segments from the same start place the next slash at the same index, so one
            // start serves both names.
            Assertions.expect(end1 == end2);
            start = end1 + 1;
        }
    }

    @Override
    public int compare ( Object first, Object second )
    {
        // A non-FilePath argument fails here with a ClassCastException.
        FilePath path1 = (FilePath) first;
        FilePath path2 = (FilePath) second;
        return comparePaths(path1,path2);
    }
}
