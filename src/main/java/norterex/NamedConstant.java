package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A constant of a fixed set, shown by its name; equal only to itself.
 */
public abstract class NamedConstant {
    private final String name;

    protected NamedConstant(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
