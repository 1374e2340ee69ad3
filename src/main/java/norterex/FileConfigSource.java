/*
 * Opens a config file as a stream and resolves include targets relative to it. Each resolved
 * include becomes a new source that shares the base directory and the same visited set created for
 * the root file. Include conditions are handed to IncludeCondition with this file and the base.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileConfigSource implements ConfigSource {
  private final Path file;
  private final Set visited;
  private final Path base;

  public static FileConfigSource create(@NotNull Path file, @NotNull Path base) {
    Set visited = new HashSet();
    visited.add(file);

    return new FileConfigSource(file, base, visited);
  }

  @Override
  public @NotNull String getName() {
    return file.toString();
  }

  @Override
  public @NotNull InputStream takeStream() throws IOException {
    return Files.newInputStream(file);
  }

  /**
   * A path starting with "~/" resolves against the base directory with that prefix removed, and
   * any other path against this file's own directory. A target that is not a regular file yields
   * null, so a missing include is skipped instead of raising an error.
   */
  @Nullable public FileConfigSource resolveInclude(@NotNull String path, int line) {
    final Path fileDir = file.getParent();
    final Path resolved = path.startsWith("~/") ?
      this.base.resolve(path.substring(2)) :
      fileDir.resolve(path);

    if (!Files.isRegularFile(resolved)) {
      return null;
    }

    return new FileConfigSource(resolved, this.base, visited);
  }

  @Override
  @Nullable public IncludeCondition includeIf(@NotNull String value, int line) throws ConfigSourceException {
    return IncludeCondition.parse(value, file, base);
  }

  private FileConfigSource(@NotNull Path file, @NotNull Path base, @NotNull Set visited) {
    this.file = file;
    this.base = base;
    this.visited = visited;
  }

  @Override public @Nullable ConfigSource include(@NotNull String value, int line) {
    return resolveInclude(value, line);
  }
}
