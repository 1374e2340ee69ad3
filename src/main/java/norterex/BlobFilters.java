package norterex;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Filters over blob ids. MISSING accepts the ids that RepoOptions.prefetchLocally found missing
 * from a repository's local objects and that no fetch has brought since.
 */
public final class BlobFilters {
    static final Set<Commit> missing = ConcurrentHashMap.newKeySet();
    public static final Predicate<Commit> MISSING = missing::contains;

    private BlobFilters() {
    }
}
