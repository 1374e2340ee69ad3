package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Decodes a stream of bytes into characters.
 */
public interface ReaderFactory {
    @NotNull
    Reader createReader(@NotNull InputStream input) throws IOException;
}
