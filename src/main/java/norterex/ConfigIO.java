package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the optional values of a settings mapping: a null value is not written, a
 * missing key reads as null.
 */
public final class ConfigIO {
    private ConfigIO() {
    }

    @Nullable
    public static Boolean readBoolean(@NotNull String key, @NotNull ConfigValue configValue) {
        return configValue.contains(key) ? configValue.getBoolean(key, false) : null;
    }

    public static void writeString(@NotNull String key, @Nullable String value, @NotNull ConfigValue configValue) {
        if (value != null) {
            configValue.putString(key, value);
        }
    }

    public static void writeBoolean(@NotNull String key, @Nullable Boolean value, @NotNull ConfigValue configValue) {
        if (value != null) {
            configValue.putBoolean(key, value);
        }
    }

    public static void writeBooleanUnlessDefault(@NotNull String key, boolean value, boolean defaultValue, @NotNull ConfigValue configValue) {
        if (value != defaultValue) {
            configValue.putBoolean(key, value);
        }
    }
}
