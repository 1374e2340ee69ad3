package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Copies and filters of collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static @NotNull List copyOf(@NotNull Collection items) {
        return new ArrayList(items);
    }

    /** The items that the filter accepts, in the collection's order. */
    public static @NotNull List filterBy(@NotNull Collection items, @NotNull Predicate filter) {
        List result = new ArrayList();
        for (Object item : items) {
            if (filter.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
