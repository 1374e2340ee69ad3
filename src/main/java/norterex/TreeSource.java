package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root frame of a Git tree of the mirror, or of an empty tree.
 */
public class TreeSource extends EditFrame {
    public TreeSource(@NotNull SvnMirror repository, @Nullable CachedRevision treeId) {
        super(repository, new PropertyBag("", treeId, FileMode.TREE), null);
    }

    @NotNull
    public static EditFrame of(@NotNull SvnMirror repository) {
        return new TreeSource(repository, null);
    }
}
