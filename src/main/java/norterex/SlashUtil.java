package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This class works with a {@code String} to add a leading or trailing slash if needed.  If the
 * given {@code String} already has the slash, it is returned itself.
 */
public final class SlashUtil
{
    @NotNull
    public static String ensureLeadingSlash ( @NotNull String pathString )
    {
        // The same instance is returned when the slash is present. Otherwise exactly one is added,
        // so "a" gives "/a".
        if (pathString.startsWith("/")) {
            return pathString;
        }
        return "/" + pathString;
    }

    @NotNull
    public static String ensureTrailingSlash ( @NotNull String pathString )
    {
        // For example, "a" gives "a/" and "" gives "/".
        if (pathString.endsWith("/")) {
            return pathString;
        }
        return pathString + "/";
    }
}
