/*
 * Reads a JGit RevCommit and hands its id and parents back as Commit values.
 */
package norterex;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * A parsed commit: its id, parents, author date and message.
 */
public class CommitInfo {
    @NotNull
    private final RevCommit commit;

    public CommitInfo(@NotNull RevCommit commit) {
        this.commit = commit;
    }

    public @NotNull Commit getCommitId() {
        return CommitFactory.of(commit);
    }

    /**
     * Returns the same value as getCommitId.
     */
    public @NotNull Commit getId() {
        return getCommitId();
    }

    public @NotNull List<Commit> getParents() {
        // Each parent id is wrapped through CommitFactory, keeping the commit's parent order.
        return Arrays.stream(commit.getParents()).map(CommitFactory::of).toList();
    }

    public @NotNull Date getDate() {
        // Taken from the author ident, so it is when the change was authored, not when it was
        // committed.
        return Date.from(commit.getAuthorIdent().getWhenAsInstant());
    }

    public @NotNull String getMessage() {
        return commit.getFullMessage();
    }
}
