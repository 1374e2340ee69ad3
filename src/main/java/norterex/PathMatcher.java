package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers, for the path filters (IgnorePathFilter, ExternalsPathFilter), whether a path of its
 * branch is matched by the remote's PathFilter. Entries pass through it unchanged.
 */
class PathMatcher implements EntryRequest {
    private final BranchSpec branch;
    private final PathFilter filter;

    PathMatcher(@NotNull SvnMirror repository, @NotNull List filters, @NotNull List pathFilters, @Nullable BranchSpec branch, @NotNull PathFilter filter) {
        this.branch = branch;
        this.filter = filter;
    }

    public boolean matches(@NotNull String path) {
        return filter.isMatched(branch, path, false);
    }
}
