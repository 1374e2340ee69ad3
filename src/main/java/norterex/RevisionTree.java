package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The tree of a revision, one side of a change.
 */
public final class RevisionTree {
    @NotNull
    private final ObjectId id;

    public RevisionTree(@NotNull ObjectId id) {
        this.id = id;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }
}
