package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels shared by several views.
 */
public final class Labels {
    private Labels() {
    }

    @NotNull
    public static String idLabel() {
        return "Commit ID";
    }
}
