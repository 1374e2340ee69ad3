package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * The list of entries under one key of a settings mapping, read through a parser and written
 * through a writer.
 */
public final class ConfigNode {
    @NotNull
    private final ConfigValue owner;
    @NotNull
    private final String key;

    ConfigNode(@NotNull ConfigValue owner, @NotNull String key) {
        this.owner = owner;
        this.key = key;
    }

    /**
     * The entries the parser accepts, in order; entries it gives null for are left out.
     */
    @NotNull
    public <T> List<T> getList(@NotNull ConfigParser<T> parser) {
        List<T> result = new ArrayList<>();
        Object list = owner.get(key);
        if (list instanceof List) {
            for (Object entry : (List<?>) list) {
                if (entry instanceof Map) {
                    T item = parser.parse(new ConfigValue((Map<String, Object>) entry));
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    public <T> void setList(@NotNull List<T> items, @NotNull BiConsumer<T, ConfigValue> writer) {
        List<Object> list = new ArrayList<>();
        for (T item : items) {
            ConfigValue value = new ConfigValue(new LinkedHashMap<>());
            writer.accept(item, value);
            list.add(value.map);
        }
        owner.put(key, list);
    }
}
