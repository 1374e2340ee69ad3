package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A user's name and email address; either may be empty.
 */
public record NameAndEmail(@NotNull String name, @NotNull String email) {
}
