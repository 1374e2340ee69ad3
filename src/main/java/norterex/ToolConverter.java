package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the entries of a list into what external tools act on.
 */
public interface ToolConverter {
    @Nullable
    Path getToolPath(@NotNull Object entry);

    @NotNull
    ToolReference getToolReference(@NotNull Object entry);

    @NotNull
    String getLabel(@NotNull Object entry);
}
