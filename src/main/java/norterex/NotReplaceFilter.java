/*
 * Accepts an entry only when it is not replacing another; every other argument is ignored.
 */
package norterex;

import java.util.List;

class NotReplaceFilter implements EntryFilter {
	@Override
	public boolean accept(SvnMirror repository, SyncOptions remote, BranchSpec branch, PathMappings mappings, List paths, boolean wasPresent, boolean replacing) {
		return !replacing;
	}
}
