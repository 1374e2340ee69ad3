package norterex;

import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.ObjectWalk;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.jetbrains.annotations.NotNull;

/**
 * A join of a detached clone into its main mirror: joinTrees brings the objects of the detached
 * repository into the main one and remembers the commits it brought, which belong to the
 * background history.
 */
public class DetachedContext {
    private final Set<ObjectId> joined = new HashSet<>();

    /**
     * Copies every object that the detached repository's refs reach into the main repository.
     */
    @SneakyThrows
    public void joinTrees(@NotNull SvnMirror detachedRepository, @NotNull SvnMirror repository) {
        Repository source = detachedRepository.getRepository();
        try (ObjectWalk walk = new ObjectWalk(source)) {
            for (Ref ref : source.getRefDatabase().getRefsByPrefix(Constants.R_REFS)) {
                walk.markStart(walk.parseAny(ref.getObjectId()));
            }
            for (RevCommit commit; (commit = walk.next()) != null; ) {
                joined.add(commit.copy());
                repository.insert(commit.getType(), source.open(commit).getCachedBytes(Integer.MAX_VALUE));
            }
            for (RevObject object; (object = walk.nextObject()) != null; ) {
                repository.insert(object.getType(), source.open(object).getCachedBytes(Integer.MAX_VALUE));
            }
        }
        repository.flush();
    }

    /**
     * Whether joinTrees brought the commit from the detached repository.
     */
    public boolean isJoined(@NotNull AnyObjectId commit) {
        return joined.contains(commit);
    }
}
