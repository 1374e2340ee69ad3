/*
 * Turns an include condition string into a matcher that is tested against a git dir, choosing the
 * kind of matcher by the string's prefix.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class IncludeCondition {
  public abstract boolean matches(@NotNull GitDir gitDir);

  /**
   * The text after the prefix is trimmed. "gitdir:" and "gitdir/i:" differ only in the boolean
   * passed to GitDirCondition, and a null value or an unknown prefix yields null.
   */
  public static @Nullable IncludeCondition parse(@Nullable String value, @NotNull Path file, @NotNull Path base) throws ConfigSourceException {
    if (value == null) {
      return null;
    }

    if (value.startsWith("gitdir:")) {
      return GitDirCondition.create(value.substring("gitdir:".length()).trim(), file, base, false);
    }

    if (value.startsWith("gitdir/i:")) {
      return GitDirCondition.create(value.substring("gitdir/i:".length()).trim(), file,  base, true);
    }

    if (value.startsWith("onbranch:")) {
      return OnBranchCondition.create(value.substring("onbranch:".length()).trim());
    }

    return null;
  }

  @NotNull static String normalizePath(@NotNull Path basePath) {
    return basePath.toString().replace(File.separatorChar, '/');
  }
}
