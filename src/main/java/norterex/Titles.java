package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common button and menu texts.
 */
public final class Titles {

    private Titles() {
    }

    @NotNull
    public static String addLabel() {
        return "Add";
    }

    @NotNull
    public static String okLabel() {
        return "OK";
    }

    /**
     * The text of a command that asks for more input before it runs, e.g. "Import...".
     */
    @NotNull
    public static String withEllipsis(@NotNull String text) {
        return text + "...";
    }

    @NotNull
    public static String forDialog(@NotNull String text) {
        return withEllipsis(text);
    }
}
