package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface CommitResolver
{

  /**
   * Returns null when the given collection resolves to no commit.
   */
  @Nullable
  public abstract CommitSpec resolveCommit(@NotNull Collection paramCollection);

  /**
   * Returns null when the commit maps to no branch.
   */
  @Nullable
  public abstract BranchSpec toRevision(@NotNull CommitSpec paramCommitSpec);
}
