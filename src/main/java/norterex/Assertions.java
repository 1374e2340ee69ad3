package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of what the code takes for granted; a failed one is a fault in the program.
 */
public final class Assertions {
    private Assertions() {
    }

    @Contract("false -> fail")
    public static void expect(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expectation failed");
        }
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T expect(@Nullable T value) {
        expect(value != null);
        return value;
    }
}
