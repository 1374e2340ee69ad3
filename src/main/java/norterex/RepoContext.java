package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What work for the user on one repository runs with: the services of its layout and a factory
 * bound to the open repository.
 */
public record RepoContext(@NotNull ServiceSet services, @NotNull ServiceFactory factory) {
}
