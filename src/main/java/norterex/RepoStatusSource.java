package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface RepoStatusSource
{

  /**
   * Never returns null; a status is always produced for the given revision.
   */
  @NotNull
  public abstract RepoStatus lookupStatus(@NotNull CachedRevision paramCachedRevision);
}
