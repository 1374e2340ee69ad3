package norterex;

/**
 * Stand-in for the handler that would turn svn:ignore into .gitignore files: it passes every entry
 * through unchanged.
 */
class IgnoreHandler implements EntryRequest {
    IgnoreHandler(SvnMirror repository, SyncOptions remote, BranchSpec branch) {
    }
}
