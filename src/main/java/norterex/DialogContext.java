package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a dialog opens: its id, its title, and the parent shell.
 */
public final class DialogContext {
    public final String id;
    public final String title;
    public final ParentShell shell;

    public DialogContext(@NotNull String id, @NotNull String title, @NotNull ParentShell shell) {
        this.id = id;
        this.title = title;
        this.shell = shell;
    }
}
