package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown where one of the program's own checks fails.
 */
public final class CheckFailedException extends RuntimeException {
    public CheckFailedException(@NotNull String message) {
        super(message);
    }
}
