package norterex;

/**
 * Keeps the arguments so that each createHandler call builds a fresh handler set through
 * DetachedJoin.createJoinHandlers.
 */
class JoinHandlerFactory implements HandlerFactory {
  final SvnMirror repository;
  final SyncOptions gitRepo;
  final BranchSpec branch;
  final long revision;
  final PathFilter options;
  final PropertyFilter joinFlags;

  JoinHandlerFactory(SvnMirror repository, SyncOptions gitRepo, BranchSpec branch, long revision, PathFilter options, PropertyFilter joinFlags) {
    this.repository = repository;
    this.gitRepo = gitRepo;
    this.branch = branch;
    this.revision = revision;
    this.options = options;
    this.joinFlags = joinFlags;
  }

  @Override
  public PropertyFilters createHandler() {
    return DetachedJoin.createJoinHandlers(repository, gitRepo, branch, revision, options, joinFlags);
  }
}
