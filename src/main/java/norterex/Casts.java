/*
 * Holds one shared logger, reachable through two accessors, and guard methods that all end in
 * check, so a failed condition, requirement or null value always raises IllegalStateException.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run-time checks on values, and the logger of the Subversion bridge.
 */
public final class Casts {
    /**
     * Created once when the class loads; both accessors hand out this same instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("norterex.svn");

    private Casts() {
    }

    @NotNull
    public static Logger logger() {
        return LOGGER;
    }

    @NotNull
    public static Logger getLogger() {
        return logger();
    }

    /**
     * Fails with an IllegalStateException carrying the message if the condition does not hold.
     */
    @Contract("false, _ -> fail")
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    @Contract("false -> fail")
    public static void check(boolean condition) {
        // A failed check without its own message still throws IllegalStateException, with a fixed
        // text.
        check(condition, "Check failed");
    }

    @Contract("false, _ -> fail")
    public static void require(boolean condition, String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void require(boolean condition) {
        check(condition);
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        // Returns the value unchanged, so callers can check and use it in one expression; null
        // throws IllegalStateException with "Unexpected null".
        check(value != null, "Unexpected null");
        return value;
    }
}
