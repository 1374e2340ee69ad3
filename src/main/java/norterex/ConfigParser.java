package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads one entry of a settings list; null leaves the entry out.
 */
public interface ConfigParser<T> {
    @Nullable
    T parse(@NotNull ConfigValue configValue);
}
