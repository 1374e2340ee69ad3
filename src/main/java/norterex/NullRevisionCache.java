/*
 * A revision cache that holds nothing: find always returns null and store discards its arguments,
 * so every lookup misses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullRevisionCache
  implements RevisionCache
{
  @Override
  @Nullable
  public CachedRevision find(@NotNull BranchSpec branch, long revision)
  {
    return null;
  }

  @Override
  public void store(@NotNull CachedRevision cachedRevision, @NotNull BranchSpec branch, long revision)
  {
  }
}
