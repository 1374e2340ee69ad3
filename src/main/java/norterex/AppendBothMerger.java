/*
 * Builds a new list with first, then second, then every element of the given list, skipping either
 * revision when it is null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class AppendBothMerger implements ListMerger {
	@Override
	public List merge(CachedRevision first, CachedRevision second, List list) {
		ArrayList result = new ArrayList();

		if (first != null)
			result.add(first);

		if (second != null)
			result.add(second);

		result.addAll(list);
		return result;
	}
}
