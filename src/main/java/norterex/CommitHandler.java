package norterex;

/**
 * Stand-in for the handler of commit (gitlink) entries: it passes every entry through unchanged.
 */
class CommitHandler implements EntryRequest {
    CommitHandler(SvnMirror repository, SyncOptions remote, long baseRevision, BranchSpec baseBranch, long otherRevision) {
    }
}
