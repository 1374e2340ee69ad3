/*
 * Wraps a full ref name so that it can key maps and sets; two RefNames are equal exactly when
 * their strings are.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The full name of a Git ref, such as "refs/remotes/trunk", as a value.
 */
public final class RefName {
    private final String name;

    private RefName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public static RefName create(@NotNull String name) {
        return new RefName(name);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RefName && name.equals(((RefName) o).name);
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
