package norterex;

import java.util.List;

/**
 * Stand-in for the handler that would turn svn:externals into submodules: it passes every entry
 * through unchanged.
 */
class SubmoduleHandler implements EntryRequest {
    SubmoduleHandler(SvnMirror repository, List filters, BranchSpec branch, PathFilter filter) {
    }
}
