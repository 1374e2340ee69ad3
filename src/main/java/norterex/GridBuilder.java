package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out controls in a grid of columns and rows, each control placed by row and column.
 * Preferred tracks take the size of their content, fill tracks share the room that is left, gaps
 * have a fixed size. A control's GridData gives its width hint (wrapping labels) and height hint.
 * create lays out a composite; a GridBuilder made with new is a grid that another one places in
 * one of its cells.
 */
public final class GridBuilder extends Layout {

    private static final int PREFERRED = 0;
    private static final int FILL = -1;

    private final int scale;
    private final List<Integer> columns = new ArrayList<>();
    private final List<Integer> rows = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();

    /**
     * A control or nested grid, with the button placed at the right end of its cell.
     */
    private static final class Cell {
        final Object content;
        final Control button;
        final int row;
        final int column;
        final int rowSpan;
        final int columnSpan;

        Cell(Object content, Control button, int row, int column, int rowSpan, int columnSpan) {
            this.content = content;
            this.button = button;
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
        }
    }

    public GridBuilder(@NotNull Composite composite) {
        scale = Dpi.getScale(composite);
    }

    @NotNull
    public static GridBuilder create(@NotNull Composite composite) {
        final GridBuilder builder = new GridBuilder(composite);
        composite.setLayout(builder);
        return builder;
    }

    public void addPreferredColumn() {
        columns.add(PREFERRED);
    }

    public void addFillColumn() {
        columns.add(FILL);
    }

    public void addGapColumn() {
        columns.add(12 * scale);
    }

    public void addLabelGapColumn() {
        columns.add(6 * scale);
    }

    public void addIndentColumn() {
        columns.add(20 * scale);
    }

    /**
     * Adds a row as high as its content and returns its index.
     */
    public int addRow() {
        rows.add(PREFERRED);
        return rows.size() - 1;
    }

    /**
     * Adds a row that takes the height left and returns its index.
     */
    public int addFillRow() {
        rows.add(FILL);
        return rows.size() - 1;
    }

    public void addRowGap() {
        rows.add(5 * scale);
    }

    public void addSectionGap() {
        rows.add(12 * scale);
    }

    public void add(@NotNull Control control, int row, int column) {
        add(control, row, column, 1, 1);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        cells.add(new Cell(control, null, row, column, rowSpan, columnSpan));
    }

    public void add(@NotNull GridBuilder grid, int row, int column) {
        cells.add(new Cell(grid, null, row, column, 1, 1));
    }

    public void addField(@NotNull LabeledTextField field, int row, int column) {
        add(field, row, column);
    }

    public void add(@NotNull CheckableEditor field, int row, int column) {
        add(field, field.getButton(), row, column);
    }

    /**
     * The label goes into the column, the input two columns further, past the label gap.
     */
    public void add(@NotNull CheckableEditor field, @Nullable Control button, int row, int column) {
        if (field.getLabelControl() != null) {
            add(field.getLabelControl(), row, column);
            column += 2;
        }
        cells.add(new Cell(field.getControl(), button, row, column, 1, 1));
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        final Point size = size();
        return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        place(composite.getClientArea());
    }

    private Point size() {
        return new Point(sum(sizes(columns, true, -1), 0, columns.size()), sum(sizes(rows, false, -1), 0, rows.size()));
    }

    private void place(Rectangle area) {
        final int[] widths = sizes(columns, true, area.width);
        final int[] heights = sizes(rows, false, area.height);
        for (Cell cell : cells) {
            final int x = area.x + sum(widths, 0, cell.column);
            final int y = area.y + sum(heights, 0, cell.row);
            final int width = sum(widths, cell.column, cell.column + cell.columnSpan);
            final int height = sum(heights, cell.row, cell.row + cell.rowSpan);
            if (cell.content instanceof GridBuilder) {
                ((GridBuilder)cell.content).place(new Rectangle(x, y, width, height));
                continue;
            }
            final boolean fillRow = rows.subList(cell.row, cell.row + cell.rowSpan).contains(FILL);
            final int h = fillRow ? height : Math.min(height, preferred(cell).y);
            int w = width;
            if (cell.button != null) {
                final Point button = cell.button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                w -= button.x + 5 * scale;
                cell.button.setBounds(x + width - button.x, y + (height - button.y) / 2, button.x, Math.min(height, button.y));
            }
            ((Control)cell.content).setBounds(x, y + (height - h) / 2, Math.max(0, w), h);
        }
    }

    /**
     * Gap tracks keep their size; the others grow to their cells, a spanning cell growing the last
     * fill track it spans (else its last track); with room given, fill tracks share the rest.
     */
    private int[] sizes(List<Integer> tracks, boolean horizontal, int room) {
        final int[] sizes = new int[tracks.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = Math.max(0, tracks.get(i));
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Cell cell : cells) {
                final int start = horizontal ? cell.column : cell.row;
                final int end = start + (horizontal ? cell.columnSpan : cell.rowSpan);
                if ((end - start > 1) != (pass == 1)) {
                    continue;
                }
                final Point preferred = preferred(cell);
                final int missing = (horizontal ? preferred.x : preferred.y) - sum(sizes, start, end);
                if (missing > 0) {
                    final int fill = tracks.subList(start, end).lastIndexOf(FILL);
                    sizes[fill >= 0 ? start + fill : end - 1] += missing;
                }
            }
        }
        final int fills = (int)tracks.stream().filter(t -> t == FILL).count();
        if (room >= 0 && fills > 0) {
            int rest = room - sum(sizes, 0, sizes.length);
            for (int i = 0, left = fills; i < sizes.length; i++) {
                if (tracks.get(i) == FILL) {
                    final int share = rest / left--;
                    sizes[i] = Math.max(0, sizes[i] + share);
                    rest -= share;
                }
            }
        }
        return sizes;
    }

    private Point preferred(Cell cell) {
        if (cell.content instanceof GridBuilder) {
            return ((GridBuilder)cell.content).size();
        }
        final Control control = (Control)cell.content;
        final GridData hints = control.getLayoutData() instanceof GridData ? (GridData)control.getLayoutData() : new GridData();
        final Point size = control.computeSize(hints.widthHint, hints.heightHint);
        if (cell.button != null) {
            final Point button = cell.button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            return new Point(size.x + 5 * scale + button.x, Math.max(size.y, button.y));
        }
        return size;
    }

    private static int sum(int[] sizes, int start, int end) {
        int sum = 0;
        for (int i = start; i < end; i++) {
            sum += sizes[i];
        }
        return sum;
    }
}
