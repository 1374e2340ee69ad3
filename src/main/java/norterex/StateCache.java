/*
 * Maps each config file path to its parsed state and fingerprint, with every method synchronized
 * on the cache instance so one map can be shared.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/*package*/
class StateCache {
  private final Map cache;

  /*package*/
  StateCache() {
    this.cache = new HashMap();
  }

  @Nullable public synchronized CachedState getEntry(Path path) {
    return (CachedState) cache.get(path);
  }

  public synchronized void putEntry(Path path, CachedState state) {
    cache.put(path, state);
  }

  public synchronized void clearEntries() {
    cache.clear();
  }
}
