/*
 * Copies an input stream into the given output. drain reads until the end of the stream and leaves
 * both streams open.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Where a command's output goes.
 */
public final class StreamSink {
    @NotNull
    private final OutputStream output;

    public StreamSink(@NotNull OutputStream output) {
        this.output = output;
    }

    void drain(@NotNull InputStream input) throws IOException {
        input.transferTo(output);
    }
}
