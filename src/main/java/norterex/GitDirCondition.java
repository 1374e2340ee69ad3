package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The condition of includeIf "gitdir:" and "gitdir/i:": the git directory matches a glob. "~/"
 * starts at the home directory, "./" at the including file's directory, a pattern starting
 * elsewhere may match at any depth, and a trailing "/" matches everything below.
 */
class GitDirCondition extends IncludeCondition {
    private final PathPattern pattern;
    private final boolean ignoreCase;

    private GitDirCondition(@NotNull PathPattern pattern, boolean ignoreCase) {
        this.pattern = pattern;
        this.ignoreCase = ignoreCase;
    }

    @NotNull
    static GitDirCondition create(@NotNull String value, @NotNull Path file, @NotNull Path base, boolean ignoreCase) throws ConfigSourceException {
        String pattern = value.startsWith("~/") ? normalizePath(base) + value.substring(1)
                : value.startsWith("./") ? normalizePath(file.toAbsolutePath().getParent()) + value.substring(1) : value;
        if (!pattern.startsWith("/") && !new File(pattern).isAbsolute()) {
            pattern = "**/" + pattern;
        }
        if (pattern.endsWith("/")) {
            pattern += "**";
        }
        try {
            return new GitDirCondition(PathPattern.create(ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern, false), ignoreCase);
        } catch (PatternException e) {
            throw ConfigSourceException.wrap(e);
        }
    }

    /**
     * The git directory matches as given or, as git also tries, with symbolic links resolved.
     */
    @Override
    public boolean matches(@NotNull GitDir gitDir) {
        try {
            return matches(gitDir.getPath()) || matches(gitDir.getPath().toRealPath());
        } catch (IOException e) {
            return false;
        }
    }

    private boolean matches(@NotNull Path dir) {
        String path = normalizePath(dir);
        return pattern.matches(ignoreCase ? path.toLowerCase(Locale.ROOT) : path, true, true);
    }
}
