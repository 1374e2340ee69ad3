package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes tasks to run them in turn.
 */
public interface TaskScheduler {
    void enqueue(@NotNull Task task);
}
