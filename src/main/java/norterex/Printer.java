/*
 * Draws a writer's text runs left to right along one line, each run in its system colour or in the
 * GC's own foreground.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the runs of a {@link StyledWriter} in their colours.
 */
public final class Printer {
    public void paint(@NotNull GC gc, @NotNull StyledWriter writer, int x, int y) {
        Color normal = gc.getForeground();
        for (int i = 0; i < writer.texts.size(); i++) {
            // A colour of SWT.NONE means the foreground the GC had on entry; each run's drawn
            // width then moves x on for the next run.
            int color = writer.colors.get(i).systemColor;
            gc.setForeground(color == SWT.NONE ? normal : gc.getDevice().getSystemColor(color));
            gc.drawString(writer.texts.get(i), x, y, true);
            x += gc.stringExtent(writer.texts.get(i)).x;
        }
    }
}
