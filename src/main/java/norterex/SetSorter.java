package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the elements of unordered collections into a fixed order.
 */
public final class SetSorter {
    private SetSorter() {
    }

    /**
     * A new list of the elements in the comparator's order.
     */
    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<T> elements, @NotNull Comparator<? super T> order) {
        List<T> result = new ArrayList<>(elements);
        result.sort(order);
        return result;
    }

    /**
     * The elements in the comparator's order, one after the other.
     */
    @NotNull
    public static <T> Iterator<T> sort(@NotNull Collection<T> elements, @NotNull Comparator<? super T> order) {
        return sorted(elements, order).iterator();
    }

    /**
     * The map's entries ordered by key.
     */
    @NotNull
    public static <K, V> SortedMap<K, V> sort(@NotNull Map<K, V> map) {
        return new TreeMap<>(map);
    }

    /**
     * Gives target the elements of source, in source's order.
     */
    public static <T> void sort(@NotNull Collection<T> target, @NotNull Collection<? extends T> source) {
        List<T> copy = new ArrayList<>(source);
        target.clear();
        target.addAll(copy);
    }
}
