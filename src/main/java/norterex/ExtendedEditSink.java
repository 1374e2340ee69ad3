/*
 * Extends TreeEditSink with setters that configure an edit before it is driven: path mappings, how
 * parent lists are merged, recursion and excludes, filtering, caching and the commit writer. It
 * also has getters for the base revision and the current merger. The change handler may be null;
 * the options and writer must not be.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtendedEditSink extends TreeEditSink {
	void setMappings(PathMappings mappings);

	CachedRevision getBaseRev();

	void setMerger(ListMerger merger);

	ListMerger getMerger();

	void setRecurse(boolean recurse);

	void setExcludes(Collection excludes);

	void setRevision(long revision);

	void setOptions(@NotNull ReplayOptions options);

	void setRefResolver(RefResolver resolver);

	void setChangeHandler(@Nullable ChangeHandler handler);

	void setFilter(EntryFilter filter);

	void setCache(RevisionCache cache);

	void setWriter(@NotNull CommitBuilder writer);
}
