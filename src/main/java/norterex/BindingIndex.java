package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Narrows the specs of a layout that can bind a path or ref: a "*" stands for one name, so only
 * specs with as many names can bind it. Candidates keep the layout's order.
 */
public final class BindingIndex {
    private final BranchLayout layout;
    private final Map<Integer, List<BranchSpec>> bySvnDepth = new HashMap<>();
    private final Map<Integer, List<BranchSpec>> byRefDepth = new HashMap<>();

    public BindingIndex(@NotNull BranchLayout layout) {
        this.layout = layout;
    }

    public void build() {
        for (BranchSpec spec : layout.getAllSpecs()) {
            bySvnDepth.computeIfAbsent(PathUtil.getSegments(spec.getSvnBranch()).size(), d -> new ArrayList<>()).add(spec);
            byRefDepth.computeIfAbsent(PathUtil.getSegments(spec.getGitRef()).size(), d -> new ArrayList<>()).add(spec);
        }
    }

    @NotNull
    public List<BranchSpec> forSvnBranch(@NotNull String branch) {
        return bySvnDepth.getOrDefault(PathUtil.getSegments(branch).size(), Collections.emptyList());
    }

    @NotNull
    public List<BranchSpec> forRef(@NotNull RefName ref) {
        return byRefDepth.getOrDefault(PathUtil.getSegments(ref.getName()).size(), Collections.emptyList());
    }
}
