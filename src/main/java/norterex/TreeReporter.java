package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a TreeMerger's caller of the first path whose entries differ, by an EditException with
 * ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK that names the command's repository.
 */
public class TreeReporter {
    private final RepositoryCommand command;

    public TreeReporter(@NotNull RepositoryCommand command) {
        this.command = command;
    }

    public void report(@NotNull String path, @NotNull List<PropertyBag> entries) throws EditException {
        PropertyBag first = entries.get(0);
        for (PropertyBag entry : entries) {
            if (!Objects.equals(first.getObjectId(), entry.getObjectId()) || !Objects.equals(first.getMode(), entry.getMode())) {
                throw new EditException(ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK, path + " differs in " + command.repository.getLocation() + ": "
                        + first.getMode() + " " + first.getObjectId() + " against " + entry.getMode() + " " + entry.getObjectId());
            }
        }
    }
}
