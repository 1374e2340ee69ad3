/*
 * Reads the os.name system property once, lower-cased in the root locale, and answers each check
 * by the name's prefix.
 */
package norterex;

import java.util.Locale;

/**
 * Tells which operating system the program runs on.
 */
public final class Platform {
    /**
     * Empty when the property is unset, so every check then answers false.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }
}
