/*
 * Shows a progress on the shell's taskbar button. forShell looks the item up once, and each method
 * does nothing when the display has no system taskbar.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mirrors a progress in the shell's taskbar button; where the platform has no taskbar item (GTK)
 * it does nothing.
 */
public final class TaskbarProgress {
    @Nullable
    private final TaskItem item;

    private TaskbarProgress(@Nullable TaskItem item) {
        this.item = item;
    }

    @NotNull
    public static TaskbarProgress forShell(@NotNull Shell shell) {
        TaskBar taskBar = shell.getDisplay().getSystemTaskBar();
        // getSystemTaskBar returns null where the platform has none, which leaves item null.
        return new TaskbarProgress(taskBar == null ? null : taskBar.getItem(shell));
    }

    public void reset() {
        if (item != null) {
            // SWT.DEFAULT removes the progress display from the button.
            item.setProgressState(SWT.DEFAULT);
        }
    }

    public void showIndeterminate() {
        if (item != null) {
            item.setProgressState(SWT.INDETERMINATE);
        }
    }

    public void setPercent(int percent) {
        if (item != null) {
            // The state is set to NORMAL first so the bar shows after a reset or an indeterminate
            // state.
            item.setProgressState(SWT.NORMAL);
            item.setProgress(percent);
        }
    }
}
