package norterex;

import org.eclipse.jgit.lib.FileMode;

/**
 * A filter of a TreeMerger without a tree: it adds no tree to the merge.
 */
public final class NullTreeFilter extends EditFrame {
    public static final NullTreeFilter INSTANCE = new NullTreeFilter();

    private NullTreeFilter() {
        super(null, new PropertyBag("", null, FileMode.TREE), null);
    }
}
