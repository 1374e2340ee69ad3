package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * One Subversion property: its name and value, null when it is deleted.
 */
public final class SvnProperty {
    private final String name;
    private final SVNPropertyValue value;

    public SvnProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public SVNPropertyValue getValue() {
        return value;
    }
}
