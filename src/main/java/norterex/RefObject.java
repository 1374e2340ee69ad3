/*
 * Holds the Git object id that RefUtils.copyRef sets a newly created ref to.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The object a ref points at.
 */
public final class RefObject {
    private final ObjectId id;

    public RefObject(@NotNull ObjectId id) {
        this.id = id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }
}
