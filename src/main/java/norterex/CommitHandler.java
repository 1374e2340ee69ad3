package norterex;

/**
 * Stand-in for the handler of commit (gitlink) entries: it passes every entry through unchanged.
 */
class CommitHandler implements EntryRequest {
    CommitHandler(Repository2 repository, SyncOptions remote, long baseRevision, BranchSpec baseBranch, long otherRevision) {
    }
}
