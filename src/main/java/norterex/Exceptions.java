package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for exception chains.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /** The innermost cause, or the throwable itself when it has none. */
    public static @NotNull Throwable rootCause(@NotNull Throwable thrown) {
        while (thrown.getCause() != null && thrown.getCause() != thrown) {
            thrown = thrown.getCause();
        }
        return thrown;
    }
}
