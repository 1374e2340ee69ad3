package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A handler that each entry added to an edited tree passes through, in the order PropertyFilters
 * holds them; by default the entry is handed on unchanged.
 */
public interface EntryRequest {
    @NotNull
    default PropertyBag apply(@NotNull PropertyBag entry) {
        return entry;
    }
}
