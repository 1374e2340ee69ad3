package norterex;

/**
 * Checks the program's own assumptions and fails with {@link CheckFailedException} where one does
 * not hold.
 */
public final class Check {
    private Check() {
    }

    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new CheckFailedException("check failed");
        }
    }
}
