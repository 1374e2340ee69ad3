/*
 * Static helpers that resolve charset names with a UTF-8 fallback, build writers whose encoder
 * reacts to bad input as told, and copy streams.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Charsets and streams.
 */
public final class IoUtil {
    private IoUtil() {
    }

    /**
     * The named charset; an unknown name is logged and gives UTF-8.
     */
    @NotNull
    public static Charset toCharset(@NotNull String name, @NotNull Logger log) {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            // Both illegal and unsupported names land here, since both exceptions Charset.forName
            // throws for them extend IllegalArgumentException.
            log.warn("Unknown encoding '" + name + "', using UTF-8");
            return StandardCharsets.UTF_8;
        }
    }

    @NotNull
    public static Writer createWriter(@NotNull Charset charset, @NotNull CodingErrorAction onError, @NotNull OutputStream output) {
        // One action covers malformed and unmappable input alike; with REPORT, writing an
        // unencodable character fails with an IOException instead of being replaced.
        return new OutputStreamWriter(output, charset.newEncoder().onMalformedInput(onError).onUnmappableCharacter(onError));
    }

    public static void copy(@NotNull InputStream input, @NotNull OutputStream output) throws IOException {
        input.transferTo(output);
    }
}
