package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes a collection of texts kept as a list under one key of a settings mapping.
 */
public final class SettingsValues {
    private SettingsValues() {
    }

    /**
     * Adds the stored texts to into and returns into.
     */
    @NotNull
    public static Collection get(@NotNull String key, @NotNull Collection into, @NotNull ConfigValue configValue) {
        Object stored = configValue.get(key);
        if (stored instanceof List) {
            for (Object value : (List<?>) stored) {
                into.add(String.valueOf(value));
            }
        }
        return into;
    }

    public static void put(@NotNull String key, @NotNull Collection values, @NotNull ConfigValue configValue) {
        configValue.put(key, new ArrayList<Object>(values));
    }
}
