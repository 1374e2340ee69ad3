package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services shared by everything that works on the repository of one layout.
 */
public record ServiceSet(@NotNull RepoLayout layout) {
}
