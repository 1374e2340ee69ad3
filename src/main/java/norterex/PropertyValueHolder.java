package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The Subversion properties of one entry, by name.
 */
public final class PropertyValueHolder {
    private final Map properties;

    public PropertyValueHolder(@NotNull Map properties) {
        this.properties = properties;
    }

    @NotNull
    public Map getProperties() {
        return properties;
    }
}
