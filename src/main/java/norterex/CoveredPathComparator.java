/*
 * Orders CoveredPath objects by path alone under a given PathOrder, ignoring coverage, so
 * CoverageIndex can sort its entries before indexing them.
 */
package norterex;

import java.util.Comparator;

public class CoveredPathComparator
    implements Comparator
{
    private final PathOrder order;

    public CoveredPathComparator ( PathOrder order )
    {
        this.order = order;
    }

    public int compareByPath ( CoveredPath first, CoveredPath second )
    {
        return order.compare(first.getPath(),second.getPath());
    }

    @Override
    public int compare ( Object o1, Object o2 )
    {
        // The raw Comparator takes any Object, so a non-CoveredPath argument fails here with a
        // ClassCastException.
        return compareByPath((CoveredPath)o1,(CoveredPath)o2);
    }
}
