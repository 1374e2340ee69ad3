package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the leading controls (the labels) of the composites added to a grid with it one width, so
 * what follows them lines up.
 */
public final class GridListener {
    private final List<Control> leaders = new ArrayList<>();

    void added(@NotNull Control control) {
        if (!(control instanceof Composite) || ((Composite)control).getChildren().length == 0) {
            return;
        }
        leaders.add(((Composite)control).getChildren()[0]);
        int width = 0;
        for (Control leader : leaders) {
            width = Math.max(width, leader.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }
        for (Control leader : leaders) {
            leader.setLayoutData(new GridData(width, SWT.DEFAULT));
        }
    }
}
