package norterex;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A recursive walk over the files of one tree; the caller closes it.
 */
public class TreeWalker extends TreeWalk {
    public TreeWalker(@NotNull Repository repository) {
        super(repository);
    }
}
