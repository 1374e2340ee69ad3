/*
 * Keeps a list of values parallel to the combo's items, so item i stands for values[i], and
 * selection goes through indexes in both directions. A null value is allowed and is found by
 * indexOf like any other.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled drop-down list of texts, each standing for a value (null too). The last added choice
 * is selected until select is called.
 */
public final class ChoiceField implements CheckableEditor {

    @NotNull
    private final Label label;
    @NotNull
    private final Combo combo;
    private final List<Object> values = new ArrayList<>();

    public ChoiceField(@NotNull String label, @NotNull Composite parent) {
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(Texts.toLabel(label));
        combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
    }

    public void addChoice(@NotNull String text, @Nullable Object value) {
        combo.add(text);
        values.add(value);
        // Selecting each added item means a field with any choices has a selection unless select
        // is given an unknown value.
        combo.select(values.size() - 1);
    }

    public void select(@Nullable Object value) {
        // An unknown value gives index -1, which SWT ignores, leaving the selection as it was;
        // with duplicate values the first match wins.
        combo.select(values.indexOf(value));
    }

    @Nullable
    public Object getSelectedValue() {
        final int index = combo.getSelectionIndex();
        // With nothing selected this returns null, the same as a selected null choice.
        return index >= 0 ? values.get(index) : null;
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    @Override
    @NotNull
    public Control getLabelControl() {
        return label;
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }
}
