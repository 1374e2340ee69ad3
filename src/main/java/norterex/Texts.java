package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns texts into their label form.
 */
public final class Texts {

    private Texts() {
    }

    /**
     * The text followed by a colon, as a label before a field.
     */
    @NotNull
    public static String toLabel(@NotNull String text) {
        return text + ":";
    }
}
