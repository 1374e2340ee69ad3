package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Encodes characters into a stream of bytes.
 */
public interface WriterFactory {
    @NotNull
    Writer createWriter(@NotNull OutputStream output) throws IOException;
}
