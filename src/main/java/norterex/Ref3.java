package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The full name of a Git ref, such as "refs/remotes/trunk", as a value.
 */
public final class Ref3 {
    private final String name;

    private Ref3(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public static Ref3 create(@NotNull String name) {
        return new Ref3(name);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ref3 && name.equals(((Ref3) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
