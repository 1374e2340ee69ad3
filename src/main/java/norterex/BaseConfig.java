package norterex;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A config read from parsed entries: the subclass finds the entries, this class reads their values.
 */
public abstract class BaseConfig implements ConfigView {
    @NotNull
    private final String name;

    protected BaseConfig(@NotNull String name) {
        this.name = name;
    }

    public abstract boolean hasKey(@NotNull String section, @Nullable String subsection);

    public abstract boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key);

    public abstract void setList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values);

    public abstract void forEachEntry(@NotNull ConfigEntryVisitor visitor);

    /**
     * The entry that decides the key's value, or null.
     */
    @Nullable
    protected abstract ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key);

    /**
     * All values of the key, the deciding one last.
     */
    @NotNull
    protected abstract List<String> listEntries(@NotNull String section, @Nullable String subsection, @NotNull String key);

    @Override
    @Nullable
    public String getString(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        ConfigEntry entry = findEntry(section, subsection, key);
        return entry != null ? entry.value : null;
    }

    @Override
    public boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigSourceException {
        String value = getString(section, subsection, key);
        if (value == null) {
            return defaultValue;
        }
        switch (value.toLowerCase(Locale.ROOT)) {
            case "true": case "yes": case "on": case "1":
                return true;
            case "false": case "no": case "off": case "0": case "":
                return false;
            default:
                // As in git, any other whole number (k, m or g after it multiplies) is true unless 0.
                if (value.matches("[-+]?\\d+[kmgKMG]?")) {
                    return !value.matches("[-+]?0+[kmgKMG]?");
                }
                throw ConfigSourceException.create(name, null, "Invalid boolean value for " + section + "." + key + ": '" + value + "'");
        }
    }
}
