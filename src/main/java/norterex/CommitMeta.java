package norterex;

import java.util.List;

import org.eclipse.jgit.diff.DiffEntry;
import org.jetbrains.annotations.NotNull;

/**
 * A commit with, where asked for, its entries against its first parent.
 */
public record CommitMeta(@NotNull CommitInfo info, @NotNull List<DiffEntry> changes) {
}
