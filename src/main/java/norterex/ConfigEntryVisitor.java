package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the entries of a config, with the file each comes from (null for a stream).
 */
public interface ConfigEntryVisitor {
    void process(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value, @Nullable Path file);
}
