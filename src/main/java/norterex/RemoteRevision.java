package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit offered as a revision by its id, labelled with the abbreviated id.
 */
public record RemoteRevision(@NotNull Commit commit) implements Revision {
    public @NotNull Commit getCommit() {
        return commit;
    }

    @Override
    public @NotNull String getExpression() {
        return commit.asString();
    }

    @Override
    public @NotNull String getDisplayLabel() {
        return commit.abbreviate(8).name();
    }
}
