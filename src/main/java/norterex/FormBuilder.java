package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out fields one below the other, labels in the first column, inputs filling the second.
 */
public final class FormBuilder {

    @NotNull
    private final GridBuilder grid;

    private FormBuilder(@NotNull GridBuilder grid) {
        this.grid = grid;
        grid.addPreferredColumn();
        grid.addLabelGapColumn();
        grid.addFillColumn();
    }

    @NotNull
    public static FormBuilder create(@NotNull Composite composite) {
        return new FormBuilder(GridBuilder.create(composite));
    }

    public void add(@NotNull CheckableEditor field) {
        grid.add(field, grid.addRow(), 0);
    }

    public void addGap() {
        grid.addRowGap();
    }
}
