/*
 * Maps a collection of paths to a remote spec, and a remote to a branch spec; either lookup may
 * return null.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitResolver
{

  @Nullable
  RemoteSpec resolveCommit(@NotNull Collection paths);

  @Nullable
  BranchSpec toRevision(@NotNull RemoteSpec remote);
}
