package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The UI thread check and the text styles of descriptions and help texts (SWT system color ids).
 */
public final class Ui {

    private static final Ui STYLES = new Ui();

    private Ui() {
    }

    @NotNull
    public static Ui getStyles() {
        return STYLES;
    }

    /**
     * Throws unless the caller runs on the thread of an SWT display.
     */
    public static void assertUiThread() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Not on the UI thread");
        }
    }

    public int getDescriptionStyle() {
        return SWT.COLOR_WIDGET_FOREGROUND;
    }

    public int getHelpStyle() {
        return SWT.COLOR_DARK_GRAY;
    }
}
