package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog that adds or edits one value. Its OK button runs validate: refused input is shown
 * in the dialog, which stays open; accepted input goes to collectValue, and the dialog closes once
 * that has handed the value on. Cancel closes it without a change.
 */
public abstract class ValueEditDialog {

    /**
     * The mnemonics of the dialog's fields, assigned after createControl.
     */
    protected final MenuItemCache mnemonics = MenuItemCache.create();

    private final CheckingEditorRegistry checkingEditorRegistry = new CheckingEditorRegistry();
    @NotNull
    private final String title;
    @Nullable
    private final String description;
    @NotNull
    private final String okLabel;
    @NotNull
    private final ParentShell parentShell;
    Shell shell;
    private Label errorLabel;

    /**
     * The id names the dialog, the OK label is the text of the OK button.
     */
    protected ValueEditDialog(@NotNull String widgetId, @NotNull String title, @Nullable String description, @NotNull String okLabel, @NotNull ParentShell parentShell) {
        this.title = title;
        this.description = description;
        this.okLabel = okLabel;
        this.parentShell = parentShell;
    }

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /**
     * Empties what a new value must not take over from the one it starts from.
     */
    protected abstract void clearFields();

    protected abstract void applyValue(@NotNull Object value);

    /**
     * Stores the fields into the value (a new one for null) and hands it to the listener.
     */
    protected abstract void collectValue(@Nullable Object value, Consumer listener);

    /**
     * Runs the checks of the registered editors.
     */
    protected void validate() throws InvalidInputException {
        checkingEditorRegistry.check();
    }

    @NotNull
    protected ParentShell getParentShell() {
        return parentShell;
    }

    @NotNull
    protected CheckingEditorRegistry getCheckingEditorRegistry() {
        return checkingEditorRegistry;
    }

    /**
     * Opens the dialog for a new value, its fields filled from value unless that is null.
     */
    public void openForAdd(@Nullable Object value, @NotNull Consumer listener) {
        create(null, listener);
        if (value != null) {
            applyValue(value);
        }
        clearFields();
        shell.open();
    }

    public void openForEdit(@NotNull Object value, @NotNull Runnable listener) {
        create(value, v -> listener.run());
        applyValue(value);
        shell.open();
    }

    private void create(@Nullable Object value, @NotNull Consumer listener) {
        shell = new Shell(parentShell.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(title);
        final int width = 480 * Dpi.getScale(shell);
        final GridBuilder layout = GridBuilder.create(shell);
        layout.addGapColumn();
        layout.addFillColumn();
        layout.addPreferredColumn();
        layout.addLabelGapColumn();
        layout.addPreferredColumn();
        layout.addGapColumn();
        layout.addSectionGap();
        if (description != null) {
            layout.add(HelpLabels.create(description, Ui.getStyles().getDescriptionStyle(), width, shell), layout.addRow(), 1, 1, 4);
            layout.addSectionGap();
        }
        layout.add(createControl(shell), layout.addFillRow(), 1, 1, 4);
        errorLabel = HelpLabels.create("", SWT.COLOR_RED, width, shell);
        layout.add(errorLabel, layout.addRow(), 1, 1, 4);
        layout.addSectionGap();
        final Button ok = Buttons.create(new SimpleAction(okLabel) {
            @Override
            protected void run() {
                ok(value, listener);
            }
        }, shell);
        final Button cancel = Buttons.create(new SimpleAction("Cancel") {
            @Override
            protected void run() {
                shell.close();
            }
        }, shell);
        final int buttons = layout.addRow();
        layout.add(ok, buttons, 2);
        layout.add(cancel, buttons, 4);
        layout.addSectionGap();
        shell.setDefaultButton(ok);
        mnemonics.commit();
        shell.pack();
    }

    private void ok(@Nullable Object value, @NotNull Consumer listener) {
        try {
            validate();
        } catch (final InvalidInputException e) {
            errorLabel.setText(e.getMessage());
            final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            shell.setSize(Math.max(size.x, shell.getSize().x), Math.max(size.y, shell.getSize().y));
            shell.layout(true, true);
            return;
        }
        final boolean[] collected = {false};
        collectValue(value, v -> {
            collected[0] = true;
            listener.accept(v);
        });
        if (collected[0]) {
            shell.close();
        }
    }
}
