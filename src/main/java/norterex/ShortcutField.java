/*
 * Shows the shortcut typed into a read-only text next to its label. A key-down listener builds a
 * Shortcut from the event and passes it through setShortcut, which keeps the value and the shown
 * text in step.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field that takes the keyboard shortcut typed into it: a letter or digit with
 * modifier keys, or a function key.
 */
public final class ShortcutField implements CheckableEditor {

    @NotNull
    private final Label label;
    @NotNull
    private final Text text;
    @Nullable
    private Shortcut shortcut;

    public ShortcutField(@NotNull String label, @NotNull Composite parent) {
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(Texts.toLabel(label));
        // Because the text is read-only, typed characters never enter it, and its content comes
        // only from setShortcut.
        text = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        text.addListener(SWT.KeyDown, e -> {
            final int modifiers = e.stateMask & SWT.MODIFIER_MASK;
            final boolean functionKey = e.keyCode >= SWT.F1 && e.keyCode <= SWT.F15;
            // A letter or digit counts only with a modifier, while a function key counts alone.
            // Ctrl with 't' is uppercased to CTRL|'T' and shown as "Ctrl+T".
            if (functionKey || (modifiers != 0 && Character.isLetterOrDigit(e.keyCode))) {
                setShortcut(new Shortcut(modifiers | (functionKey ? e.keyCode : Character.toUpperCase(e.keyCode))));
                // Stops the default handling of a key that was taken as the shortcut.
                e.doit = false;
            }
        });
    }

    @Nullable
    public Shortcut getShortcut() {
        return shortcut;
    }

    public void setShortcut(@Nullable Shortcut shortcut) {
        this.shortcut = shortcut;
        text.setText(shortcut != null ? shortcut.toString() : "");
    }

    @Override
    @NotNull
    public Control getLabelControl() {
        return label;
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }
}
