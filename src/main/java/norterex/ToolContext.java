package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the tool items of a menu run their tasks.
 */
public interface ToolContext {
    @NotNull
    TaskScheduler getScheduler();
}
