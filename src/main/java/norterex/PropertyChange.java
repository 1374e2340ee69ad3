/*
 * Holds one property change on a node as a property name and value; the fields are set only by the
 * constructor, and only the value may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class PropertyChange {

    private final NodeRef node;

    private final String name;

    private final SVNPropertyValue value;

    public PropertyChange(@NotNull NodeRef node, @NotNull String name, @Nullable SVNPropertyValue value) {
        this.node = node;
        this.name = name;
        this.value = value;
    }

    @NotNull
    public NodeRef getNode() {
        return this.node;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public SVNPropertyValue getValue() {
        return value;
    }

}
