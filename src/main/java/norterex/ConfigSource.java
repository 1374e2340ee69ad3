package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a config is parsed from, and how its include directives resolve.
 */
public interface ConfigSource {
    @NotNull
    String getName();

    /**
     * The input to parse; a missing file throws NoSuchFileException.
     */
    InputStream takeStream() throws IOException;

    /**
     * The source an include path names, or null when there is nothing to read.
     */
    @Nullable
    ConfigSource include(@NotNull String path, int lineNumber) throws ConfigSourceException;

    @Nullable
    IncludeCondition includeIf(@NotNull String condition, int lineNumber) throws ConfigSourceException;
}
