package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a Git object that the mirror made or found for a Subversion revision, usually a
 * commit; it is a JGit ObjectId.
 */
public final class CachedRevision extends ObjectId {
    private CachedRevision(@NotNull AnyObjectId id) {
        super(id);
    }

    /**
     * Null for null.
     */
    @Nullable
    public static CachedRevision of(@Nullable AnyObjectId id) {
        return id == null ? null : new CachedRevision(id);
    }
}
