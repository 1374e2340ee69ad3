package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of values the code relies on; a missing value throws IllegalStateException.
 */
public final class Checks {
    private Checks() {
    }

    @Contract("null -> fail")
    public static <T> @NotNull T require(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("Value is missing");
        }
        return value;
    }

    @Contract("null -> fail")
    public static <T> @NotNull T notNull(@Nullable T value) {
        return require(value);
    }
}
