package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The display's scale against 96 dpi, for sizes given in pixels at 96 dpi.
 */
public final class Dpi {

    private Dpi() {
    }

    public static int getScale(@NotNull Control control) {
        return Math.max(1, Math.round(control.getDisplay().getDPI().x / 96f));
    }
}
