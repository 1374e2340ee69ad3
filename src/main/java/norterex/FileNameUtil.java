package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * File-name helpers.
 */
public final class FileNameUtil {
    private FileNameUtil() {
    }

    /**
     * The form in which file names and name patterns are compared: composed Unicode, and lower case
     * where the file system ignores case (Windows, macOS).
     */
    @NotNull
    public static String normalize(@NotNull String name) {
        String result = StringUtils.normalize(name);
        return Platform.isWindows() || Platform.isMac() ? result.toLowerCase(Locale.ROOT) : result;
    }
}
