package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the tools started from one window run with: the installation variables and the window's
 * shell, over which confirmations and dialogs open.
 */
public final class DiffOptions {
    @NotNull
    private final ToolVariableSource context;
    @NotNull
    private final ParentShell shell;

    public DiffOptions(@NotNull ToolVariableSource context, @NotNull ParentShell shell) {
        this.context = context;
        this.shell = shell;
    }

    @NotNull
    public ToolVariableSource getContext() {
        return context;
    }

    @NotNull
    public ParentShell getShell() {
        return shell;
    }
}
