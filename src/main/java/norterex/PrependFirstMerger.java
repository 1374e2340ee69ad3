/*
 * Builds a new list starting with second if it is non-null, otherwise first if that is non-null,
 * followed by every element of the given list, so at most one revision is added.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class PrependFirstMerger implements ListMerger {

	@Override
	public List merge(CachedRevision first, CachedRevision second, List list) {
		ArrayList result = new ArrayList();

		if (second != null)
			result.add(second);
		else if (first != null)
			result.add(first);

		result.addAll(list);
		return result;
	}
}
