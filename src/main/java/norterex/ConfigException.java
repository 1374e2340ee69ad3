/*
 * Signals a configuration that could not be read, parsed or written, optionally with a solution
 * text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configuration could not be read, parsed or written.
 */
public class ConfigException extends RepoException {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(String message, @Nullable String solution) {
        super(message, solution);
    }

    @NotNull
    public static ConfigException wrap(@NotNull Throwable e) {
        // The new exception takes the cause's message, which may be null, and keeps the cause.
        return new ConfigException(e.getMessage(), e);
    }
}
