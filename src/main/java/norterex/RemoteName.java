package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a Subversion remote of a mirror, as in [svn-remote "name"].
 */
public final class RemoteName {
    private final String name;

    public RemoteName(@NotNull String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteName && name.equals(((RemoteName) o).name);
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
