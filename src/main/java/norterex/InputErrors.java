/*
 * Shows a refused-input exception to the user as a modal error box with one OK button, over the
 * given parent's shell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Shows refused input in a message box.
 */
public final class InputErrors {

    private InputErrors() {
    }

    public static void show(@NotNull ControlInputException e, @NotNull ParentShell shell) {
        final MessageBox box = new MessageBox(shell.getShell(), SWT.ICON_ERROR | SWT.OK);
        // An empty title falls back to a fixed generic one.
        box.setText(e.getTitle().isEmpty() ? "Invalid Input" : e.getTitle());
        box.setMessage(e.getMessageText());
        box.open();
    }
}
