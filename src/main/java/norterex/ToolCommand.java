package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command line as stored: the executable and the argument text, both possibly with ${...}
 * variables.
 */
public interface ToolCommand {
    @NotNull
    String getExecutable();

    @NotNull
    String getArguments();
}
