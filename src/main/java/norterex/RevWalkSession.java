package norterex;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A walk over commits from the given start commits; the caller closes it.
 */
public class RevWalkSession extends RevWalk {
    public RevWalkSession(@NotNull Repository repository) {
        super(repository);
    }
}
