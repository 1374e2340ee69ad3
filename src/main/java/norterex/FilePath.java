package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path value with '/' between its names: absolute ("/a/b", the root "/") or relative ("a/b",
 * the empty path ""). Equal by its string.
 */
public final class FilePath {
    public static final FilePath ROOT = new FilePath("/");

    private static final FilePath EMPTY = new FilePath("");

    private final String path;

    private FilePath(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public static FilePath of(@NotNull String path) {
        return path.equals("/") ? ROOT : path.isEmpty() ? EMPTY : new FilePath(path);
    }

    /**
     * Orders by the path strings, ignoring case as {@link CaseFold} does if foldCase is set, so
     * ancestors come before their descendants.
     */
    public static int compare(@NotNull FilePath path1, @NotNull FilePath path2, boolean foldCase) {
        return foldCase ? CaseFold.compareIgnoreCase(path1.path, path2.path) : path1.path.compareTo(path2.path);
    }

    /**
     * True for the root and for the empty relative path, which have no parent.
     */
    public boolean isRoot() {
        return path.equals("/") || path.isEmpty();
    }

    @Nullable
    public FilePath getParentOrNull() {
        if (isRoot()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? EMPTY : slash == 0 ? ROOT : of(path.substring(0, slash));
    }

    @NotNull
    public FilePath getParent() {
        return Assertions.expect(getParentOrNull());
    }

    /**
     * The last name; "" for the root.
     */
    @NotNull
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NotNull
    public String getPathString() {
        return path;
    }

    /**
     * The string that every descendant starts with.
     */
    private String prefix() {
        return path.isEmpty() || path.endsWith("/") ? path : path + "/";
    }

    /**
     * True iff the other path lies strictly below this one.
     */
    public boolean isAncestorOf(@NotNull FilePath other) {
        if (path.isEmpty()) {
            return !other.path.isEmpty() && !other.path.startsWith("/");
        }
        return other.path.length() > prefix().length() && other.path.startsWith(prefix());
    }

    public boolean isAncestorOrSelf(@NotNull FilePath other) {
        return equals(other) || isAncestorOf(other);
    }

    /**
     * This path relative to the ancestor: "" for the ancestor itself, null when not below it.
     */
    @Nullable
    public FilePath relativize(@NotNull FilePath ancestor) {
        if (equals(ancestor)) {
            return EMPTY;
        }
        return ancestor.isAncestorOf(this) ? of(path.substring(ancestor.prefix().length())) : null;
    }

    public boolean isCanonical() {
        return canonical().equals(this);
    }

    /**
     * The same path without empty or "." names and with ".." names resolved where they can be.
     */
    @NotNull
    public FilePath canonical() {
        boolean absolute = path.startsWith("/");
        Deque<String> names = new ArrayDeque<>();
        for (String name : path.split("/")) {
            if (name.equals("..") && !names.isEmpty() && !names.peekLast().equals("..")) {
                names.removeLast();
            } else if (name.equals("..") ? !absolute : !name.isEmpty() && !name.equals(".")) {
                names.addLast(name);
            }
        }
        return of((absolute ? "/" : "") + String.join("/", names));
    }

    @NotNull
    public FilePath foldCase() {
        return of(CaseFold.lowerCase(path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilePath && path.equals(((FilePath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
