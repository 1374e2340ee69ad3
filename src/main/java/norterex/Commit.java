package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The id of a Git object (a commit, tree or blob) as a value; made by CommitFactory.
 */
public final class Commit extends ObjectId {
    Commit(@NotNull AnyObjectId id) {
        super(id);
    }

    public @NotNull String asString() {
        return name();
    }

    @Override
    public String toString() {
        return name();
    }
}
