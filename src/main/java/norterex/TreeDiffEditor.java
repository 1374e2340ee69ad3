/*
 * A TreeEditSink that collects a list of results and exposes the base and other revisions being
 * compared.
 */
package norterex;

import java.util.List;

public interface TreeDiffEditor extends TreeEditSink {
	void setMappings(PathMappings mappings);

	CachedRevision getBaseRev();

	CachedRevision getOtherRev();

	List getResults();
}
