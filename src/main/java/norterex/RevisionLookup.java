package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits of one ref of a remote by revision.
 */
public class RevisionLookup {
    private final RevisionStore store;
    private final String logSource;
    private final String ref;

    public RevisionLookup(@NotNull RevisionStore store, @NotNull String logSource, @NotNull String ref) {
        this.store = store;
        this.logSource = logSource;
        this.ref = ref;
    }

    /**
     * The ref's commit at the revision, null before its first one.
     */
    @Nullable
    public CachedRevision get(long revision) {
        return store.find(logSource, ref, revision);
    }

    @Nullable
    public CachedRevision resolve(long revision) {
        return get(revision);
    }

    @Nullable
    public CachedRevision findRevision(long revision) {
        return get(revision);
    }
}
