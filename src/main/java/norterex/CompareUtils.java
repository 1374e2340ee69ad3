package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Null-safe equality.
 */
public final class CompareUtils {
    private CompareUtils() {
    }

    /**
     * True iff both are null or the first equals the second.
     */
    public static boolean a(@Nullable Object o1, @Nullable Object o2) {
        return Objects.equals(o1, o2);
    }
}
