/*
 * Wraps an SWT check button that shows its label itself, so it has no separate label control and
 * the checkbox is what goes into the mnemonics. Listeners receive this field, not the SWT event.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A checkbox with its label as text.
 */
public final class CheckboxField implements CheckableEditor {

    @NotNull
    private final String label;
    @NotNull
    private final Button button;

    public CheckboxField(@NotNull String label, @NotNull Composite parent) {
        // Kept apart from the button's text, which the mnemonics may change.
        this.label = label;
        button = new Button(parent, SWT.CHECK);
        button.setText(label);
    }

    /**
     * The label as given, without mnemonic.
     */
    @NotNull
    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void addSelectionListener(@NotNull Consumer<CheckableEditor> listener) {
        // Fires when the user toggles the box; setSelected does not send SWT.Selection.
        button.addListener(SWT.Selection, e -> listener.accept(this));
    }

    @Override
    @Nullable
    public Control getLabelControl() {
        // Null makes CheckableEditor.addTo add the checkbox itself to the mnemonics.
        return null;
    }

    @Override
    @NotNull
    public Control getControl() {
        return button;
    }
}
