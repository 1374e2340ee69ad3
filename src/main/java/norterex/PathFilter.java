package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which paths of a branch are ignored and which are matched; DEFAULT neither ignores nor
 * matches any.
 */
public abstract class PathFilter {
    public static final PathFilter DEFAULT = new CompositePathFilter();

    protected boolean isIgnored(@Nullable BranchSpec branch, @NotNull String path, boolean isFile) {
        return false;
    }

    public boolean isMatched(@Nullable BranchSpec branch, @NotNull String path, boolean isFile) {
        return false;
    }
}
