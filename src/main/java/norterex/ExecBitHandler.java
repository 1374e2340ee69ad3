package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

/**
 * Gives a file whose svn:executable property was set the executable mode, and one whose property
 * was deleted the regular mode.
 */
class ExecBitHandler implements EntryRequest {
    @Override
    @NotNull
    public PropertyBag apply(@NotNull PropertyBag entry) {
        if (!FileMode.TREE.equals(entry.getMode()) && entry.getProperties().containsKey("svn:executable")) {
            entry.setMode(entry.getProperties().get("svn:executable") != null ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE);
        }
        return entry;
    }
}
