package norterex;

import org.eclipse.jgit.lib.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref as the repository holds it. A symbolic ref's target is another RefInfo; any other ref is
 * its own target.
 */
public record RefInfo(@NotNull Ref ref) {
    public @NotNull String getName() {
        return ref.getName();
    }

    public @Nullable Commit getObjectId() {
        return CommitFactory.of(ref.getObjectId());
    }

    public boolean isSymbolic() {
        return ref.isSymbolic();
    }

    public @NotNull RefInfo getTarget() {
        return ref.getTarget() == ref ? this : new RefInfo(ref.getTarget());
    }
}
