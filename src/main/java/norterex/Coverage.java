package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * A {@code Coverage} describes how far a covered path reaches into the hierarchy below it:
 * not at all, its files, its immediate children, or the whole subtree.  The constants are
 * ranked in that order.
 */
public class Coverage
    extends NamedConstant
{
    /**
     * Only the path itself is covered.
     */
    public static final Coverage EMPTY = new Coverage("empty",0);

    /**
     * The path and its immediate files are covered.
     */
    public static final Coverage FILES = new Coverage("files",1);

    /**
     * The path and all its immediate children are covered.
     */
    public static final Coverage IMMEDIATES = new Coverage("immediates",2);

    /**
     * The path and its entire subtree are covered.
     */
    public static final Coverage INFINITY = new Coverage("infinity",3);

    /**
     * Lists the constants in rank order and cannot be modified.
     */
    public static final List ALL =
        Collections.unmodifiableList(
            Arrays.asList
            (
                EMPTY, FILES, IMMEDIATES, INFINITY
            ));

    private final int rank;

    private Coverage ( String name, int rank )
    {
        super(name);
        this.rank = rank;
    }

    /**
     * Determines if the first of two given instances reaches at least as far as the other.
     *
     * @param coverageA  The first candidate for comparison.  It must not be {@code null}.
     * @param coverageB  Some other candidate.  It also must not be {@code null}.
     * @return  {@code true} iff the rank of {@code coverageA} is at least that of
     *   {@code coverageB}.
     */
    public static boolean atLeast ( Coverage coverageA, Coverage coverageB )
    {
        // Compares rank alone: EMPTY 0, FILES 1, IMMEDIATES 2, INFINITY 3. Equal ranks count, and
        // atLeast(IMMEDIATES, FILES) is true.
        return coverageA.rank >= coverageB.rank;
    }

    @Nullable
    @Contract("null, null -> null; _, _ -> !null")
    public static Coverage broader(@Nullable Coverage a1, @Nullable Coverage a2) {
        // A null input yields the other argument; two nulls give null.
        if (a1 == null) {
            return a2;
        }
        if (a2 == null) {
            return a1;
        }
        // On equal ranks a1 is returned.
        return atLeast(a1,a2) ? a1 : a2;
    }
}
