/*
 * Holds the SWT Shell given at construction and returns that same instance from getShell, adding
 * nothing else.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that dialogs open over.
 */
public final class ParentShell {

    @NotNull
    private final Shell shell;

    public ParentShell(@NotNull Shell shell) {
        this.shell = shell;
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }
}
