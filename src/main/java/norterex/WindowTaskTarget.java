/*
 * Shows a task's failure as an error message box over the window, posted to the UI thread.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Reports a task's failure in a message box over its window.
 */
public final class WindowTaskTarget implements TaskTarget {
    private final AppWindow window;

    public WindowTaskTarget(@NotNull AppWindow window) {
        this.window = window;
    }

    @Override
    public void failed(@NotNull Task task, @NotNull RuntimeException e) {
        UiThread.asyncExec(() -> {
            // The window may have closed before the UI thread runs this, and a disposed shell
            // cannot parent a dialog, so nothing is shown.
            if (window.getShell().isDisposed()) {
                return;
            }
            MessageBox box = new MessageBox(window.getShell(), SWT.ICON_ERROR | SWT.OK);
            box.setText(String.valueOf(task.getText()));
            box.setMessage(String.valueOf(e.getMessage()));
            box.open();
        });
    }
}
