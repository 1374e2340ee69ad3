package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.eclipse.jgit.ignore.IMatcher;
import org.eclipse.jgit.ignore.internal.PathMatcher;
import org.jetbrains.annotations.NotNull;

/**
 * A glob over '/'-separated names ("*", "**", "?", "[...]"), matched against the whole name.
 */
class PathPattern {
    private final IMatcher matcher;

    private PathPattern(@NotNull IMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * A leading "/" anchors the pattern at the start, so "main" does not match "feature/main".
     */
    @NotNull
    static PathPattern create(@NotNull String pattern, boolean dirOnly) throws PatternException {
        try {
            return new PathPattern(PathMatcher.createPathMatcher(pattern.startsWith("/") ? pattern : "/" + pattern, '/', dirOnly));
        } catch (InvalidPatternException e) {
            throw new PatternException(e);
        }
    }

    boolean matches(@NotNull String path, boolean assumeDirectory, boolean pathMatch) {
        return matcher.matches(path, assumeDirectory, pathMatch);
    }
}
