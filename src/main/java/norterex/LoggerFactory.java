package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the program's loggers by name.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(name));
    }
}
