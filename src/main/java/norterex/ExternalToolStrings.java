/*
 * Holds the fixed English texts of the external tools page and its edit dialog, each returned by
 * its own static method so callers take them from one place.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the external tools page and of its edit dialog.
 */
final class ExternalToolStrings {

    /**
     * The class only offers static methods and is not meant to be created.
     */
    private ExternalToolStrings() {
    }

    @NotNull
    static String pageTitle() {
        return "External Tools";
    }

    @NotNull
    static String pageDescription() {
        return "External tools are commands that can be invoked from the Tools menu and from the context menus."
            + " The variables used in a tool's arguments decide on which selection it is offered.";
    }

    @NotNull
    static String nameColumnTitle() {
        return "Name";
    }

    @NotNull
    static String commandColumnTitle() {
        return "Command";
    }

    @NotNull
    static String detailsColumnTitle() {
        return "Details";
    }

    @NotNull
    static String filterLabel() {
        return "File Pattern";
    }

    /**
     * Tells the user the input format of the pattern field: comma-separated name patterns, with *
     * matching every name.
     */
    @NotNull
    static String filterHelp() {
        return "One or more file name patterns separated by commas, e.g. *.txt, *.md. * matches every name.";
    }

    @NotNull
    static String nameMissingMessage() {
        return "Please enter the name of the menu item.";
    }

    @NotNull
    static String filterMissingMessage() {
        return "Please enter a file pattern.";
    }
}
