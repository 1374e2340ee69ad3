package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tuning values of the program, read from the system properties.
 */
public final class AppProperties {
    /**
     * The encoding of file contents when a repository configures none.
     */
    @NotNull
    public static final String DEFAULT_ENCODING = "UTF-8";

    private AppProperties() {
    }

    /**
     * The property's value, or def when it is unset, no number or outside min..max.
     */
    public static int getInt(@NotNull String key, int min, int max, int def) {
        try {
            int value = Integer.parseInt(System.getProperty(key, ""));
            return value < min || value > max ? def : value;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
