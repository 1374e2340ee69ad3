package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

/**
 * The kind of an entry in a Git tree.
 */
public enum EntryType {
    BLOB, SYMLINK, TREE, GITLINK;

    public static @NotNull EntryType of(@NotNull FileMode mode) {
        return mode == FileMode.TREE ? TREE : mode == FileMode.GITLINK ? GITLINK : mode == FileMode.SYMLINK ? SYMLINK : BLOB;
    }
}
