/*
 * Drives a table of items through a ValueEditor, passing itself as the EditorContext. initialize
 * wires the table's default selection to editing, and createControl builds the button column. add
 * and edit read the table's selection at the moment they run. A new value is appended to the
 * model's items and selected; an edit changes the item in place, so only a refresh follows.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Edits the items of a table: Add... creates an item from the selected one (or from scratch) and
 * Edit... (or a double-click) changes the selected one, both through the ValueEditor.
 */
public final class ItemListEditor implements EditorContext {

    @NotNull
    private final TableListModel model;
    @NotNull
    private final ValueEditor valueEditor;
    private final List<Button> buttons = new ArrayList<>();

    public ItemListEditor(@NotNull TableListModel model, @NotNull ValueEditor valueEditor) {
        this.model = model;
        this.valueEditor = valueEditor;
    }

    public void initialize() {
        // SWT.DefaultSelection fires on a double-click or Enter in the table; each call of
        // initialize adds another listener.
        model.list.getControl().addListener(SWT.DefaultSelection, e -> edit());
    }

    /**
     * A column of buttons: Add..., Edit..., then one per action, a null action leaving a gap.
     */
    @NotNull
    public Control createControl(@NotNull List<SimpleAction> actions, @NotNull Composite parent) {
        final List<SimpleAction> all = new ArrayList<>();
        all.add(new SimpleAction(Titles.withEllipsis("Add")) {
            @Override
            protected void run() {
                add();
            }
        });
        all.add(new SimpleAction(Titles.withEllipsis("Edit")) {
            @Override
            protected void run() {
                edit();
            }
        });
        // The caller's actions follow the two fixed buttons, in their order.
        all.addAll(actions);

        final Composite c = Layouts.createComposite(parent);
        final GridBuilder layout = GridBuilder.create(c);
        layout.addFillColumn();
        for (SimpleAction action : all) {
            // A null entry adds only a section gap and no button.
            if (action == null) {
                layout.addSectionGap();
                continue;
            }
            // Buttons are separated by row gaps; a button right after a null still gets a row gap
            // as well, because buttons is already non-empty.
            if (!buttons.isEmpty()) {
                layout.addRowGap();
            }
            final Button button = Buttons.create(action, c);
            buttons.add(button);
            // addRow returns the index of the new row, so each button sits alone in its own row of
            // column 0.
            layout.add(button, layout.addRow(), 0);
        }
        return c;
    }

    public void setMenuItemCache(@NotNull MenuItemCache mnemonics) {
        // Registers only the buttons createControl has made so far, so it belongs after that call.
        buttons.forEach(mnemonics::add);
    }

    /**
     * The selected items, as they are when asked.
     */
    @NotNull
    public Supplier<List<Object>> getSelection() {
        return model.list::getSelectedItems;
    }

    private void add() {
        final List<Object> selected = model.list.getSelectedItems();
        // The first selected item, or null with none, is handed over to seed the new value; the
        // refresh comes before select so the table has a row for the value.
        valueEditor.addValue(this, selected.isEmpty() ? null : selected.get(0), value -> {
            model.getItems().add(value);
            model.list.refresh();
            model.list.select(value);
        });
    }

    private void edit() {
        final List<Object> selected = model.list.getSelectedItems();
        if (!selected.isEmpty()) {
            // Without a selection nothing happens; the value is changed in place, so a refresh is
            // all the table needs.
            valueEditor.editValue(selected.get(0), this, model.list::refresh);
        }
    }
}
