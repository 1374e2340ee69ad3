package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Walks the trees of its filters side by side, into subtrees when recursive, and hands the
 * entries of each path where they differ, each passed through its filter's handlers, to the
 * reporter. A filter without a tree, such as NullTreeFilter, takes no part.
 */
public class TreeMerger {
    private final List<EditFrame> filters = new ArrayList<>();
    private boolean recursive;
    private TreeReporter reporter;

    public void reset() {
        filters.clear();
    }

    public void addFilter(@NotNull EditFrame filter) {
        filters.add(filter);
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setReporter(@NotNull TreeReporter reporter) {
        this.reporter = reporter;
    }

    public void merge() throws EditException, IOException {
        List<EditFrame> trees = new ArrayList<>();
        for (EditFrame filter : filters) {
            if (filter.getId() != null) {
                trees.add(filter);
            }
        }
        if (trees.size() < 2) {
            return;
        }
        try (TreeWalk walk = new TreeWalk(trees.get(0).repository.getRepository())) {
            for (EditFrame tree : trees) {
                walk.addTree(tree.getId());
            }
            walk.setRecursive(recursive);
            walk.setFilter(TreeFilter.ANY_DIFF);
            while (walk.next()) {
                List<PropertyBag> entries = new ArrayList<>();
                for (int i = 0; i < trees.size(); i++) {
                    FileMode mode = walk.getFileMode(i);
                    boolean missing = mode == FileMode.MISSING;
                    entries.add(trees.get(i).filter(new PropertyBag(walk.getNameString(), missing ? null : CachedRevision.of(walk.getObjectId(i)), missing ? null : mode)));
                }
                reporter.report(walk.getPathString(), entries);
            }
        }
    }
}
