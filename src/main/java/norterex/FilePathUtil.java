package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This utility class serves as a holding place for {@code static} methods that work with
 * {@code FilePath} and {@code Path} objects.
 */
public class FilePathUtil
{
    /**
     * A single-element {@code FilePath} whose name part is the relative path reference {@code "."}
     * to a current directory.
     */
    private static final FilePath CURRENT_DIR = FilePath.of(".");

    /**
     * A single-element {@code FilePath} whose name part is the relative path reference {@code ".."}
     * to a parent directory.
     */
    private static final FilePath PARENT_DIR = FilePath.of("..");

    /**
     * Builds and returns a list containing every prefix of a given path.  This list includes
     * both the original path and also the path's ancestors, out to the root.  The list is
     * ordered from the outermost ancestor to the given path itself.  It is built from the given
     * path outward by repeatedly asking for the parent.
     *
     * @param path  A {@code FilePath}.  This may be either a relative or an absolute path.
     *
     * @return  A {@code List<FilePath>} which contains every prefix of the given path, as defined
     *   above.  Each call produces a new instance.
     */
    public static List<FilePath> pathChain ( @NotNull FilePath path )
    {
        List<FilePath> chain = new ArrayList<>();
        chain.add(path);
        FilePath prefix = path.getParentOrNull();
        while (prefix != null)
        {
            // Inserting at index 0 keeps the outermost ancestor first. For a path with parent P1
            // and grandparent P2, the result is [P2, P1, path].
            chain.add ( 0, prefix );
            prefix = prefix.getParentOrNull();
        }
        return chain;
    }

    /**
     * Returns a string representation of the given path, converting a representation of the
     * root path to the alternative representation {@code "."}.  This method is
     * equivalent to the expression {@code normalizeRelative(path.getPathString())}.
     *
     * @param path  A path of any arbitrary value, which will be rendered into a string.  The
     *   given path must not be {@code null}.
     *
     * @return  A string representation of the given path without a leading slash.
     */
    public static String toPathString ( FilePath path )
    {
        // For example, "/" renders as "." and "/a/b" renders as "a/b".
        return normalizeRelative(path.getPathString());
    }

    /**
     * Turns an absolute path string into a relative one.  The conversion just removes the first
     * character if it matches {@code '/'}.  The result will never be empty;  if the pathString is
     * just {@code "/"}, it creates {@code "."} instead.  Everything else in the path is left
     * completely unchanged.
     *
     * @param pathString  A path string.  The path must not be {@code null}.
     * @return  The path after normalization.  This  will never be {@code null}.
     */
    public static String normalizeRelative ( String pathString )
    {
        if (pathString.startsWith("/"))
        {
            pathString = pathString.substring(1);
        }
        // "/" and "" both give ".", "/a" gives "a", and "a/b" is returned unchanged. Only one
        // leading slash is removed.
        return pathString.length() == 0 ? "." : pathString;
    }

    /**
     * Returns the longest common ancestor of two paths, starting with the shorter path and
     * moving up its parents until the longer path can be relativized against it.
     *
     * @param path1  One path.
     * @param path2  Some other path.
     *
     * @return  The longest path which is an ancestor of, or equal to, both provided paths.
     */
    @NotNull
    public static FilePath commonAncestor(FilePath path1, FilePath path2)
    {
        // The longer path string is the one tested. On equal lengths path2 counts as longer and
        // path1 is walked upward.
        FilePath longest = path1.getPathString().length() > path2.getPathString().length() ? path1 : path2;
        FilePath shortest = path1.getPathString().length() > path2.getPathString().length() ? path2 : path1;
        FilePath ancestor = shortest;
        // A null from relativize means the ancestor is not yet a prefix of the longer path, so the
        // walk moves up one level.
        while (longest.relativize(ancestor) == null)
        {
            ancestor = ancestor.getParent();
        }
        Assertions.expect(ancestor.isAncestorOrSelf(path1));
        Assertions.expect(ancestor.isAncestorOrSelf(path2));
        return ancestor;
    }

    /**
     * Returns the longest trailing sequence of names which both paths share, as a path relative
     * to the remaining leading parts of each path.
     *
     * @param path1  One path.
     * @param path2  Some other path.
     *
     * @return  The common trailing part of both paths.
     */
    @NotNull
    public static FilePath commonSuffix(FilePath path1, FilePath path2)
    {
        FilePath prefix1 = path1;
        FilePath prefix2 = path2;
        // Strips equal trailing names from both paths in step. It stops at the first mismatch or
        // when either path reaches the root. For example, "/x/a/b" and "/y/a/b" stop at "/x" and
        // "/y".
        while (!prefix1.isRoot() && !prefix2.isRoot())
        {
            if (prefix1.getName().equals(prefix2.getName()))
            {
                prefix1 = prefix1.getParent();
                prefix2 = prefix2.getParent();
            }
            else
            {
                break;
            }
        }
        // Both remainders must relativize to the same trailing part; "a/b" in the example above.
        FilePath commonSuffix = Assertions.expect(path1.relativize(prefix1));
        Assertions.expect(commonSuffix.equals(path2.relativize(prefix2)));
        return commonSuffix;
    }

    /**
     * Builds a relative {@code FilePath} that resolves to the given {@code target} if it were
     * resolved relative to a {@code base}, provided the target lies within the base.  If the given
     * {@code target} does not start with the {@code base} then it returns null to indicate failure.
     *
     * @param base    Any directory path within which a relative path may be needed.
     * @param target  The target which is to be described relative to the base.
     *
     * @return  A relative path on success, {@code null} on failure to resolve as indicated above.
     */
    @Nullable
    public static FilePath relativePath(Path base, Path target)
    {
        // Path.startsWith compares whole name elements, so "/ab" does not start with "/a".
        if (!target.startsWith(base)) {
            return null;
        }
        // Platform separators become '/', so the result has FilePath form on Windows too.
        return FilePath.of(base.relativize(target).toString().replace(File.separatorChar,'/'));
    }

    /**
     * Returns a canonical string representation of the given absolute path.  If case need not be
     * kept and the lower-cased path equals the original one, the lower-cased form is used.  On
     * Windows, backslashes are replaced by slashes.  A trailing slash is removed.
     *
     * @param path  An absolute {@code Path} which is to be rendered as a string.  This argument
     *   must not be {@code null} itself.
     * @param keepCase  {@code true} iff the path must be rendered in its own case.
     * @return  A string representation of the path without a trailing slash.
     * @throws NotAbsolutePathException  if the path is not absolute.
     */
    public static String canonicalString(Path path, boolean keepCase) {
        if (!path.isAbsolute()) {
            throw new NotAbsolutePathException(path.toString());
        }
        Path original = Paths.get(PathNames.canonicalName(path));
        // Path.equals ignores case on Windows, so there a mixed-case path equals its lower-cased
        // form and the lower-cased string is used. Elsewhere this happens only if the path is
        // already lower case.
        Path lowerCased = Paths.get(PathNames.canonicalName(path).toLowerCase());
        // Use the lower-cased form only if case need not be kept and it denotes the same path.
        String pathString =
            (keepCase || !lowerCased.equals(original))
            ? PathNames.canonicalName(original)
            : PathNames.canonicalName(lowerCased);
        if (Platform.isWindows()) {
            // Runs after case selection, so the choice above compares platform-form paths.
            pathString = pathString.replace('\\', '/');
        }
        // Remove any trailing slash.
        if (pathString.endsWith("/")) {
            // Only a single trailing slash is removed.
            pathString = pathString.substring(0, pathString.length() - 1);
        }
        return pathString;
    }

    /**
     * Replaces control characters in the given path by {@code '?'}.
     *
     * @param filePath  Any path.
     * @return  The given path itself if none of its names contains a character below a space,
     *   code point 0x20; otherwise a new path in which every such character is replaced by
     *   {@code '?'}.
     */
    public static FilePath sanitizeControlChars ( FilePath filePath )
    {
        boolean plain = true;
        FilePath scan = filePath;
        // Walks the names from the last one up to the root and stops as soon as a control
        // character is seen.
        while (scan != null && plain)
        {
            String segment = scan.getName();
            for (int i = 0; i < segment.length(); i++)
            {
                // Characters 0x00 to 0x1F are below ' '.
                plain &= segment.charAt(i) >= ' ';
            }
            scan = scan.getParentOrNull();
        }
        if (plain) {
            // The unchanged input is returned itself, not a copy.
            return filePath;
        }
        StringBuilder sanitized = new StringBuilder();
        String path = filePath.getPathString();
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            // Replacement is one for one, so length is kept. '/' is 0x2F, so separators survive.
            sanitized.append(c < ' ' ? "?" : c);
        }
        return FilePath.of(sanitized.toString());
    }
}
