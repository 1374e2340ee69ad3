package norterex;

/**
 * Matches a path by delegating directly to the given PathMatcher.
 */
class ExternalsPathFilter implements PathPredicate {
  final PathMatcher pathMatcher;

  ExternalsPathFilter(PathMatcher pathMatcher) {
    this.pathMatcher = pathMatcher;
  }

  @Override
  public boolean matches(String path) {
    return this.pathMatcher.matches(path);
  }
}
