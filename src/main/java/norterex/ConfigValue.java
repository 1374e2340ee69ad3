package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One mapping of a settings document: keys to texts, booleans, lists and nested mappings.
 */
public class ConfigValue {
    @NotNull
    final Map<String, Object> map;

    ConfigValue(@NotNull Map<String, Object> map) {
        this.map = map;
    }

    public boolean contains(@NotNull String key) {
        return map.containsKey(key);
    }

    @Nullable
    Object get(@NotNull String key) {
        return map.get(key);
    }

    /**
     * Null removes the key. Only a value that differs from the one there counts as a change.
     */
    void put(@NotNull String key, @Nullable Object value) {
        Object old = value == null ? map.remove(key) : map.put(key, value);
        if (!Objects.equals(old, value)) {
            changed();
        }
    }

    /**
     * Called after each change.
     */
    protected void changed() {
    }

    public String getString(@NotNull String key, @Nullable String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    public void putString(@NotNull String key, @Nullable String value) {
        put(key, value);
    }

    public void putBoolean(@NotNull String key, boolean value) {
        put(key, value);
    }

    /**
     * The mapping under key, created empty where there is none.
     */
    @NotNull
    public ConfigValue getChild(@NotNull String key) {
        Object value = map.get(key);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            put(key, value);
        }
        return new ConfigValue((Map<String, Object>) value);
    }

    /**
     * The list under key; null where the key is missing.
     */
    @Nullable
    public ConfigNode child(@NotNull String key) {
        return contains(key) ? getNode(key) : null;
    }

    @NotNull
    public ConfigNode getNode(@NotNull String key) {
        return new ConfigNode(this, key);
    }
}
