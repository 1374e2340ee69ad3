/*
 * Renders a commit id for display as exactly the string its asString gives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes ids for display.
 */
public final class Formatter {
    private Formatter() {
    }

    @NotNull
    public static String format(@NotNull Commit id) {
        return id.asString();
    }
}
