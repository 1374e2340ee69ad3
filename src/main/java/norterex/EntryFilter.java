/*
 * Decides whether an entry is accepted from its branch, mappings and paths and from whether it was
 * present or is replacing another. Three shared instances cover accepting all entries and the two
 * replace rules.
 */
package norterex;

import java.util.List;

public interface EntryFilter {
	EntryFilter ACCEPT_ALL = new AcceptAllFilter();
	EntryFilter NOT_REPLACE = new NotReplaceFilter();
	EntryFilter NOT_REPLACE_OR_NEW = new NotReplaceOrNewFilter();

	boolean accept(SvnMirror repository, SyncOptions remote, BranchSpec branch, PathMappings mappings, List paths, boolean wasPresent, boolean replacing);
}
