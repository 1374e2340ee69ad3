/*
 * An entry filter that accepts every entry, ignoring all of its arguments.
 */
package norterex;

import java.util.List;

class AcceptAllFilter implements EntryFilter {
	@Override
	public boolean accept(SvnMirror repository, SyncOptions remote, BranchSpec branch, PathMappings mappings, List paths, boolean wasPresent, boolean replacing) {
		return true;
	}
}
