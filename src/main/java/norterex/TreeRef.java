package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A tree named by a commit or by a revision; EMPTY names the empty tree.
 */
public record TreeRef(@Nullable Commit commit, @Nullable RevisionRef revision) {
    public static final TreeRef EMPTY = new TreeRef(null, null);

    public @Nullable Commit getCommit() {
        return commit;
    }

    public @Nullable RevisionRef getRevision() {
        return revision;
    }
}
