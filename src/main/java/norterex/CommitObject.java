package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The fields of a commit object as GitRepository.createCommit writes them.
 */
public record CommitObject(@NotNull Commit treeId, @NotNull List<Commit> parents, @NotNull UserIdent author, @NotNull UserIdent committer, @NotNull String message) {
}
