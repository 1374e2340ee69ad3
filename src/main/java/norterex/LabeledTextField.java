package norterex;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A one-line text field with an optional label before it. Null is shown as empty text, and empty
 * text reads as null through getTextOrNull.
 */
public final class LabeledTextField implements CheckableEditor {

    @Nullable
    private final Label label;
    @NotNull
    private final Text text;
    private final boolean trim;

    /**
     * A labelled field whose text is read without leading and trailing blanks.
     */
    @NotNull
    public static LabeledTextField create(@NotNull String label, @NotNull Composite parent) {
        return new LabeledTextField(label, true, parent);
    }

    public LabeledTextField(@Nullable String label, boolean trim, @NotNull Composite parent) {
        this.label = label != null ? new Label(parent, SWT.NONE) : null;
        if (this.label != null) {
            this.label.setText(Texts.toLabel(label));
        }
        this.text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        this.trim = trim;
    }

    @NotNull
    public String getText() {
        return trim ? text.getText().trim() : text.getText();
    }

    @Nullable
    public String getTextOrNull() {
        final String value = getText();
        return value.isEmpty() ? null : value;
    }

    public void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    public void clear() {
        setText(null);
    }

    public boolean isEnabled() {
        return text.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    @NotNull
    public Text getTextControl() {
        return text;
    }

    public void addModifyListener(@NotNull Consumer<CheckableEditor> listener) {
        text.addListener(SWT.Modify, e -> listener.accept(this));
    }

    /**
     * Selects the whole text when the field gets the focus, so typing replaces it.
     */
    public void configure() {
        text.addListener(SWT.FocusIn, e -> text.selectAll());
    }

    /**
     * Ctrl+Space offers the tokens in a menu, each with the value it stands for; the chosen one is
     * inserted at the caret.
     */
    public void setCompletions(@NotNull CompletionMap completions) {
        text.addListener(SWT.KeyDown, e -> {
            if (e.character == ' ' && (e.stateMask & SWT.MOD1) != 0 && !completions.isEmpty()) {
                e.doit = false;
                final Menu menu = new Menu(text);
                for (Map.Entry<String, String> entry : completions.entrySet()) {
                    final MenuItem item = new MenuItem(menu, SWT.PUSH);
                    item.setText((entry.getKey() + "  " + entry.getValue()).replace("&", "&&"));
                    item.addListener(SWT.Selection, s -> text.insert(entry.getKey()));
                }
                menu.setLocation(text.toDisplay(text.getCaretLocation().x, text.getSize().y));
                menu.setVisible(true);
            }
        });
    }

    @Override
    @Nullable
    public Control getLabelControl() {
        return label;
    }

    @Override
    @NotNull
    public Control getControl() {
        return text;
    }
}
