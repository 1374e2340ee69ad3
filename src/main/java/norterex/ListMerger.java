/*
 * Combines two optional revisions with a list; two shared strategies either prepend one revision
 * or append both.
 */
package norterex;

import java.util.List;

public interface ListMerger {
	ListMerger PREPEND_FIRST = new PrependFirstMerger();
	ListMerger APPEND_BOTH = new AppendBothMerger();

	List merge(CachedRevision first, CachedRevision second, List list);
}
