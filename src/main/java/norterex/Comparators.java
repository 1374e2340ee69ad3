package norterex;

import java.util.Comparator;

/**
 * Orders shared by several lists.
 */
public final class Comparators {
    /**
     * Revisions by their label.
     */
    public static final Comparator<Revision> REVISION = Comparator.comparing(Revision::getDisplayLabel);

    private Comparators() {
    }
}
