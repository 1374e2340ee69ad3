package norterex;

/**
 * Switches for extra checks while debugging, set with the system property norterex.debug=true.
 */
public final class DebugFlags {
    public static final boolean enabled = Boolean.getBoolean("norterex.debug");

    private DebugFlags() {
    }
}
