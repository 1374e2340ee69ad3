package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The names of Subversion properties that are left out, such as the auto-properties of these names.
 * Its flags tell which optional handlers are on: those that would keep properties, ignores and
 * attributes in files, and the path matcher. None is, as in the mirror's fetch, since the first
 * three are stand-ins.
 */
public class PropertyFilter {
    final Set<String> names;

    public PropertyFilter(@NotNull String... names) {
        this.names = Set.of(names);
    }

    public boolean isPropertyEnabled() {
        return false;
    }

    public boolean isIgnoreEnabled() {
        return false;
    }

    public boolean isAttributeEnabled() {
        return false;
    }

    public boolean isPathMatchEnabled() {
        return false;
    }
}
