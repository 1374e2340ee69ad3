/*
 * Keeps the arguments of DetachedJoin.createJoinHandlers and passes them back unchanged each time
 * createHandler is called, so every call builds a fresh PropertyFilters chain with the same
 * settings. createJoinHandlers adds such a factory as its last handler.
 */
package norterex;

class JoinHandlerFactory implements HandlerFactory {
  final SvnMirror repository;
  final SyncOptions syncOptions;
  final BranchSpec branch;
  final long revision;
  final PathFilter pathFilter;
  final PropertyFilter joinFlags;

  JoinHandlerFactory(SvnMirror repository, SyncOptions syncOptions, BranchSpec branch, long revision, PathFilter pathFilter, PropertyFilter joinFlags) {
    this.repository = repository;
    this.syncOptions = syncOptions;
    this.branch = branch;
    this.revision = revision;
    this.pathFilter = pathFilter;
    this.joinFlags = joinFlags;
  }

  @Override
  public PropertyFilters createHandler() {
    return DetachedJoin.createJoinHandlers(repository, syncOptions, branch, revision, pathFilter, joinFlags);
  }
}
