package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The handlers that the entries of an edited tree pass through, for one branch of a remote at one
 * revision, with the property stores and path filters they share.
 */
public class PropertyFilters {
    private final List<EntryRequest> handlers = new ArrayList<>();
    private final List filters;
    private final List pathFilters = new ArrayList();
    private boolean recurse;
    private boolean stopped;

    public PropertyFilters(@NotNull SvnMirror repository, @NotNull SyncOptions remote, @NotNull List stores, @Nullable BranchSpec branch, long revision) {
        this.filters = stores;
    }

    /**
     * Whether a filter leaves the named property out; no filter leaves none out.
     */
    public static boolean matches(@NotNull String name, @Nullable PropertyFilter filter) {
        return filter != null && filter.names.contains(name);
    }

    public void add(@NotNull EntryRequest handler) {
        handlers.add(handler);
    }

    /**
     * The property stores.
     */
    @NotNull
    public List getFilters() {
        return filters;
    }

    /**
     * The PathPredicates of the handlers.
     */
    @NotNull
    public List getPathFilters() {
        return pathFilters;
    }

    public void setRecurse(boolean recurse) {
        this.recurse = recurse;
    }

    /**
     * After this, entries pass unchanged.
     */
    public void stop() {
        stopped = true;
    }

    @NotNull
    public PropertyBag apply(@NotNull PropertyBag entry) {
        if (!stopped) {
            for (EntryRequest handler : handlers) {
                entry = handler.apply(entry);
            }
        }
        return entry;
    }
}
