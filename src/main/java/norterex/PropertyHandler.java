package norterex;

/**
 * Stand-in for the handler that would keep Subversion properties in a file of the tree: it passes
 * every entry through unchanged.
 */
class PropertyHandler implements EntryRequest {
    PropertyHandler(SvnMirror repository, BranchSpec branch, PathFilter filter) {
    }
}
