package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Subversion path resolved against a remote's layout: the branch that holds it.
 */
public class PathInfo {
    private final BranchSpec branch;

    public PathInfo(@NotNull BranchSpec branch) {
        this.branch = branch;
    }

    @NotNull
    public BranchSpec getBranch() {
        return branch;
    }
}
