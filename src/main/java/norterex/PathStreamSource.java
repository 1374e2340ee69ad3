/*
 * Content source backed by a file path. Each consumeStream call opens a fresh stream, passes it to
 * the consumer, closes it and returns the consumer's result.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathStreamSource implements ContentSource {

  final Path path;

  PathStreamSource(Path path) {
    this.path = path;
  }

  @Override
  public Object consumeStream(@NotNull StreamConsumer consumer) throws IOException {
    try (InputStream stream = Files.newInputStream(path)) {
      return consumer.consume(stream);
    }
  }
}
