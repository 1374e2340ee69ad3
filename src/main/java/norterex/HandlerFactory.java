package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A handler among the others of a PropertyFilters that builds a fresh handler set when asked;
 * entries pass through it unchanged.
 */
public interface HandlerFactory extends EntryRequest {
    @NotNull
    PropertyFilters createHandler();
}
