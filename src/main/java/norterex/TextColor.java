package norterex;

import org.eclipse.swt.SWT;

/**
 * The colours a row's text is written in, as SWT system colours; NORMAL keeps the colour the row
 * is painted with.
 */
public enum TextColor {
    NORMAL(SWT.NONE),
    DIMMED(SWT.COLOR_DARK_GRAY);

    final int systemColor;

    TextColor(int systemColor) {
        this.systemColor = systemColor;
    }
}
