/*
 * Gives a non-null repository status for a cached revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepoStatusSource
{

  @NotNull
  RepoStatus lookupStatus(@NotNull CachedRevision revision);
}
