package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What HEAD points at: the branch (null when detached or without HEAD) and the commit.
 */
public record HeadTarget(@Nullable NamedRef branch, @Nullable Commit commit) {
}
