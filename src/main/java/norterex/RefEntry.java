package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a ref's log: the id the ref was set to and the id it had before, null where the
 * ref was created.
 */
public final class RefEntry {
    @NotNull
    private final Commit firstId;
    @Nullable
    private final Commit secondId;

    public RefEntry(@NotNull Commit firstId, @Nullable Commit secondId) {
        this.firstId = firstId;
        this.secondId = secondId;
    }

    public @NotNull Commit getFirstId() {
        return firstId;
    }

    public @Nullable Commit getSecondId() {
        return secondId;
    }
}
