package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates labels for descriptions and help texts that wrap at a given width.
 */
public final class HelpLabels {

    private HelpLabels() {
    }

    /**
     * The style is the SWT system color of the text; GridBuilder wraps the text at width.
     */
    @NotNull
    public static Label create(@NotNull String text, int style, int width, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setForeground(parent.getDisplay().getSystemColor(style));
        label.setLayoutData(new GridData(width, SWT.DEFAULT));
        return label;
    }
}
