/*
 * Wraps JGit object ids and hexadecimal strings as Commit values.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes Commit values from JGit object ids and from hexadecimal strings.
 */
public final class CommitFactory {
    private CommitFactory() {
    }

    @Contract("null -> null; !null -> !null")
    public static @Nullable Commit of(@Nullable AnyObjectId id) {
        // An id that is already a Commit is returned as is, and null stays null.
        return id == null || id instanceof Commit ? (Commit) id : new Commit(id);
    }

    public static @NotNull Commit of(@NotNull String hex) {
        return new Commit(ObjectId.fromString(hex));
    }
}
