package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry that an external tool can act on: a file (its key) in a repository (its target).
 */
public interface ToolSource {
    @Nullable
    String getDescription();

    @NotNull
    Target getTarget();

    @NotNull
    RelativePath getKey();

    /**
     * The repository a tool acts in: its settings, and its root folder if it has one.
     */
    interface Target {
        @NotNull
        DiffSettings getDiffSettings();

        @Nullable
        Path getPath();
    }
}
