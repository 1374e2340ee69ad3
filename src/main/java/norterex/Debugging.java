package norterex;

/**
 * Whether the program runs for debugging (system property norterex.debug); then every open
 * repository records where it was opened.
 */
public final class Debugging {
    private Debugging() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean("norterex.debug");
    }
}
