package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes services bound to one open repository.
 */
public record ServiceFactory(@NotNull GitRepository repository) {
    public static @NotNull ServiceFactory create(@NotNull GitRepository repository) {
        return new ServiceFactory(repository);
    }
}
