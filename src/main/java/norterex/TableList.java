/*
 * Shows an ItemList in an SWT table, one row per item and one cell per column, with each row's
 * data holding its item. The list's items are set from outside, as TableListModel does, and appear
 * only after refresh rebuilds every row. Add columns before the first refresh, because a cell
 * index is the column's position in the columns list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * A table showing a list of items, one row each, with a text column per TextColumn.
 */
public final class TableList {

    @NotNull
    private final Table table;
    private final List<TextColumn> columns = new ArrayList<>();
    @NotNull
    ItemList items = new ItemList(List.of());

    public TableList(boolean multiSelection, @NotNull Composite parent) {
        // FULL_SELECTION highlights the whole row, and multiSelection picks MULTI or SINGLE.
        table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        table.setHeaderVisible(true);
    }

    public void addColumn(@NotNull TextColumn column) {
        columns.add(column);
        new TableColumn(table, SWT.LEFT).setText(column.title);
    }

    /**
     * The size the table asks for in a layout, whatever it holds.
     */
    public void setPreferredSize(@NotNull Point size) {
        // The size is multiplied by the display scale, so (200, 100) at scale 2 asks for 400 by
        // 200.
        table.setLayoutData(new GridData(size.x * Dpi.getScale(table), size.y * Dpi.getScale(table)));
    }

    @NotNull
    public Control getControl() {
        return table;
    }

    /**
     * Shows the items again, keeping the selected ones selected.
     */
    public void refresh() {
        // The selection is read before removeAll, because removing the rows clears it.
        final List<Object> selected = getSelectedItems();
        table.removeAll();
        for (Object item : items) {
            final TableItem row = new TableItem(table, SWT.NONE);
            row.setData(item);
            for (int i = 0; i < columns.size(); i++) {
                final String text = columns.get(i).getText(item);
                // A null text shows as an empty cell.
                row.setText(i, text != null ? text : "");
            }
            // contains compares by equals, and the row just added is the last one, hence
            // getItemCount() - 1.
            if (selected.contains(item)) {
                table.select(table.getItemCount() - 1);
            }
        }
        // Columns are packed after every row is filled, so each one fits its widest cell.
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    @NotNull
    public List<Object> getSelectedItems() {
        final List<Object> selected = new ArrayList<>();
        for (TableItem row : table.getSelection()) {
            selected.add(row.getData());
        }
        return selected;
    }

    public void select(@NotNull Object item) {
        // The index in items matches a row index only once refresh has shown the current items.
        table.setSelection(items.indexOf(item));
    }
}
