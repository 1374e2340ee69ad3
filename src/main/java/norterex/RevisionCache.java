/*
 * Caches revisions keyed by branch and revision number; find returns null on a miss.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevisionCache
{
  /**
   * Shared instance that never hits, backed by NullRevisionCache.
   */
  RevisionCache EMPTY = new NullRevisionCache();

  @Nullable
  CachedRevision find(@NotNull BranchSpec branch, long revision);

  void store(@NotNull CachedRevision cachedRevision, @NotNull BranchSpec branch, long revision);
}
