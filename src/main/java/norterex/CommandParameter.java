package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A variable whose value comes from the selection a tool runs on (file, repository, commit) or
 * from a dialog shown when it starts.
 */
public final class CommandParameter extends ToolKey {
    public CommandParameter(@NotNull String name, @NotNull String label) {
        super(name, label);
    }
}
