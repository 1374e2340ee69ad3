package norterex;

/**
 * Checks the program's own invariants.
 */
final class Assert {
    private Assert() {
    }

    static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Assertion failed");
        }
    }
}
