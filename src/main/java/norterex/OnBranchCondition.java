/*
 * Matches when the git dir's current branch label fits a path pattern built from the condition
 * value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OnBranchCondition extends IncludeCondition {
  private final PathPattern pattern;

  public static OnBranchCondition create(@NotNull String value) throws ConfigSourceException {
    if (value.endsWith("/")) {
      value += "**";
    }

    try {
      return new OnBranchCondition(PathPattern.create(value, false));
    } catch (PatternException e) {
      throw ConfigSourceException.wrap(e);
    }
  }

  private OnBranchCondition(@NotNull PathPattern pattern) {
    this.pattern = pattern;
  }

  @Override public boolean matches(@NotNull GitDir gitDir) {
    final NamedRef branch = gitDir.getBranch();

    // Without a branch the condition never matches.
    return branch != null && pattern.matches(branch.getLabel(), true, true);
  }
}
