package norterex;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * A new settings document, filled section by section and then saved, such as an export file.
 */
public final class ConfigWriter extends ConfigValue {
    private ConfigWriter() {
        super(new LinkedHashMap<>());
    }

    @NotNull
    public static ConfigWriter create() {
        return new ConfigWriter();
    }

    @NotNull
    public ConfigNode section(@NotNull String key) {
        return getNode(key);
    }
}
