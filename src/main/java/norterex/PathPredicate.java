package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A test on a path of a branch.
 */
public interface PathPredicate {
    boolean matches(@NotNull String path);
}
