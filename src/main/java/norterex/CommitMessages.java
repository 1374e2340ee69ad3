package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings commit messages into one form.
 */
public final class CommitMessages {
    private CommitMessages() {
    }

    /**
     * Unix line ends, without leading or trailing blank space; null gives "".
     */
    @NotNull
    public static String normalize(@Nullable String message) {
        return message == null ? "" : message.replace("\r\n", "\n").strip();
    }
}
