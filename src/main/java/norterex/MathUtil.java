package norterex;

/**
 * Small arithmetic helpers.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * The value, moved into the range from min to max.
     */
    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
