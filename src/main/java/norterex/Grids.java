package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a composite's controls in lines and columns: add puts a control on the current line of
 * the current column, newLine goes one line down, newColumn starts a column to the right at the
 * top. The last control of a column spans the lines below it.
 */
public final class Grids {
    private final GridLayout layout = new GridLayout(1, false);
    private final List<List<Control>> columns = new ArrayList<>();
    private int line;

    private Grids(@NotNull Composite composite) {
        composite.setLayout(layout);
        columns.add(new ArrayList<>());
    }

    @NotNull
    public static Grids of(@NotNull Composite composite) {
        return new Grids(composite);
    }

    public void add(@NotNull Control control) {
        place(control, new GridData(SWT.FILL, SWT.CENTER, columns.size() == 1, false));
    }

    /**
     * The listener hears of the control once it is placed.
     */
    public void add(@NotNull Control control, @NotNull GridListener listener) {
        add(control);
        listener.added(control);
    }

    /**
     * The control takes all the room the composite has.
     */
    public void addFilled(@NotNull Control control) {
        place(control, new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void newLine() {
        line++;
    }

    public void newColumn() {
        columns.add(new ArrayList<>());
        layout.numColumns = columns.size();
        line = 0;
    }

    private void place(Control control, GridData data) {
        control.setLayoutData(data);
        List<Control> column = columns.get(columns.size() - 1);
        column.add(Math.min(line, column.size()), control);
        int lines = 0;
        for (List<Control> c : columns) {
            lines = Math.max(lines, c.size());
        }
        // GridLayout places children in their order, line by line.
        Control previous = null;
        for (int i = 0; i < lines; i++) {
            for (List<Control> c : columns) {
                if (i < c.size()) {
                    Control cell = c.get(i);
                    if (previous != null) {
                        cell.moveBelow(previous);
                    }
                    ((GridData)cell.getLayoutData()).verticalSpan = i == c.size() - 1 ? lines - i : 1;
                    previous = cell;
                }
            }
        }
    }
}
