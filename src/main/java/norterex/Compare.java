package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Natural-order comparisons of plain values.
 */
public final class Compare {
    private Compare() {
    }

    public static int compare(@NotNull String s1, @NotNull String s2) {
        return s1.compareTo(s2);
    }

    /**
     * False before true.
     */
    public static int compare(boolean b1, boolean b2) {
        return Boolean.compare(b1, b2);
    }
}
