package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of a Subversion tree, named by its path, as a property change refers to it.
 */
public final class NodeRef {
    private final String path;

    public NodeRef(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return path;
    }
}
