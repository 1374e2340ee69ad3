/*
 * Builds a composite holding a label and a read-only SWT combo in a two-column grid with no
 * margins, and keeps the items beside the combo's texts so that an index maps back to its object.
 * Subclasses supply only each item's text through getLabel; setItems, select and getSelection
 * translate between objects and indexes. Callers lay out getControl, which is the composite, not
 * the combo.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled read-only drop-down whose items are objects; a subclass gives each item's text.
 */
public abstract class Combo {
    private final Composite control;
    private final org.eclipse.swt.widgets.Combo combo;
    private final List<Object> items = new ArrayList<>();

    protected Combo(@NotNull String label, @NotNull Composite parent) {
        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // Zero margins let the label and combo line up with controls outside the composite.
        layout.marginWidth = layout.marginHeight = 0;
        control.setLayout(layout);
        new Label(control, SWT.NONE).setText(label + ":");
        combo = new org.eclipse.swt.widgets.Combo(control, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    protected abstract String getLabel(@NotNull Object item);

    /**
     * Replaces the items and selects the first one.
     */
    public void setItems(@NotNull List newItems) {
        items.clear();
        items.addAll(newItems);
        // The texts are rebuilt from the stored copy, so later changes to the passed list do not
        // reach the combo.
        combo.removeAll();
        for (Object item : items) {
            combo.add(getLabel(item));
        }
        if (!items.isEmpty()) {
            // With no items nothing is selected, and getSelection returns null.
            combo.select(0);
        }
    }

    @NotNull
    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    public @Nullable Object getSelection() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : items.get(index);
    }

    public void select(@Nullable Object item) {
        // An item not in the list leaves the current selection unchanged.
        int index = items.indexOf(item);
        if (index >= 0) {
            combo.select(index);
        }
    }

    public void register(@NotNull List inputs) {
        // Adds the inner combo, not the composite, to the caller's list of inputs.
        inputs.add(combo);
    }

    @NotNull
    public Control getControl() {
        return control;
    }
}
