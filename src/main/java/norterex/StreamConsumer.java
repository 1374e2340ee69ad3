package norterex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the content of an object or a file from a stream that the caller opens and closes.
 */
public interface StreamConsumer {
    Object consume(InputStream stream) throws IOException;
}
