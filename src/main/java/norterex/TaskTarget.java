package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a task reports that it failed.
 */
public interface TaskTarget {
    void failed(@NotNull Task task, @NotNull RuntimeException e);
}
