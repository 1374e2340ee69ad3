/*
 * Rejects only an entry that replaces one already present; every other combination of the two
 * flags is accepted.
 */
package norterex;

import java.util.List;

class NotReplaceOrNewFilter implements EntryFilter {
	@Override
	public boolean accept(SvnMirror repository, SyncOptions remote, BranchSpec branch, PathMappings mappings, List paths, boolean wasPresent, boolean replacing) {
		return !replacing || !wasPresent;
	}
}
