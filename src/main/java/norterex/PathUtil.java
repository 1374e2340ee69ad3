package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * Helpers for Subversion path strings, written with '/' between their names; a branch path such
 * as "branches/foo" is relative to the repository root and "" is the root itself.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /**
     * The parent with the child path appended; an empty side gives the other one.
     */
    @NotNull
    public static String append(@NotNull String parent, @NotNull String child) {
        return SVNPathUtil.append(parent, child);
    }

    @NotNull
    public static String join(@NotNull String parent, @NotNull String child) {
        return append(parent, child);
    }

    /**
     * The last name of the path.
     */
    @NotNull
    public static String getName(@NotNull String path) {
        return SVNPathUtil.tail(path);
    }

    /**
     * The path without its last name; "" for a path of one name.
     */
    @NotNull
    public static String getParent(@NotNull String path) {
        return SVNPathUtil.removeTail(path);
    }

    /**
     * The path relative to the ancestor, "" for the ancestor itself, null when it is not below it.
     */
    @Nullable
    public static String getRelativePath(@NotNull String ancestor, @NotNull String path) {
        if (ancestor.equals(path)) {
            return "";
        }
        if (ancestor.isEmpty()) {
            return path;
        }
        return path.startsWith(ancestor + "/") ? path.substring(ancestor.length() + 1) : null;
    }

    /**
     * The names of the path, outermost first; none for "".
     */
    @NotNull
    public static List<String> getSegments(@NotNull String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * Whether the path matches the pattern name by name, "*" standing for any one name. With
     * allowRemoteRef the path may carry a revision, as in "branches/foo@42".
     */
    public static boolean matches(@NotNull String pattern, @NotNull String path, boolean allowRemoteRef) {
        if (allowRemoteRef) {
            path = path.replaceFirst("@\\d+$", "");
        }
        List<String> patternSegments = getSegments(pattern);
        List<String> pathSegments = getSegments(path);
        if (patternSegments.size() != pathSegments.size()) {
            return false;
        }
        for (int i = 0; i < pathSegments.size(); i++) {
            if (!patternSegments.get(i).equals("*") && !patternSegments.get(i).equals(pathSegments.get(i))) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public static <T> Iterable<T> nonNull(@Nullable Iterable<T> items) {
        return items == null ? Collections.emptyList() : items;
    }

    /**
     * The canonical relative form: no leading, doubled or trailing slash, no "." names.
     */
    @NotNull
    public static String normalizePath(@NotNull String path) {
        return stripLeadingSlash(SVNPathUtil.canonicalizePath(path));
    }

    public static boolean pathsEqual(@NotNull String path1, @NotNull String path2) {
        return normalizePath(path1).equals(normalizePath(path2));
    }

    @NotNull
    public static String stripLeadingSlash(@NotNull String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The decoded path of the URL.
     */
    @NotNull
    public static String toPath(@NotNull SVNURL url) {
        return url.getPath();
    }
}
