package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface RevisionCache
{
  /**
   * Shared stateless instance: lookups always miss and stores are dropped.
   */
  public static final RevisionCache EMPTY = new NullRevisionCache();

  /**
   * Returns null on a cache miss.
   */
  @Nullable
  public abstract CachedRevision find(@NotNull BranchSpec paramBranchSpec, long paramLong);

  public abstract void store(@NotNull CachedRevision paramCachedRevision, @NotNull BranchSpec paramBranchSpec, long paramLong);
}
