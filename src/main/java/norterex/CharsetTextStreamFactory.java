/*
 * Makes readers and writers for one charset and hands out a fixed line-separator writer; the same
 * CodingErrorAction governs malformed and unmappable input when decoding, and it is passed to
 * IoUtil for encoding.
 */
package norterex;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * Text streams in one charset; characters it cannot decode or encode are handled by the given
 * action.
 */
public final class CharsetTextStreamFactory implements TextStreamFactory {
    @NotNull private final Charset charset;
    @NotNull private final LineSeparatorWriter lineSeparators;
    @NotNull private final CodingErrorAction onError;

    public CharsetTextStreamFactory(@NotNull Charset charset, @NotNull LineSeparatorWriter lineSeparators,
            @NotNull CodingErrorAction onError) {
        this.charset = charset;
        this.lineSeparators = lineSeparators;
        this.onError = onError;
    }

    @Override
    @NotNull
    public Reader createReader(@NotNull InputStream input) {
        // Each reader gets a fresh decoder, since decoders keep state; with REPORT bad bytes throw
        // while reading, and with REPLACE they become replacement characters.
        return new InputStreamReader(input, charset.newDecoder().onMalformedInput(onError).onUnmappableCharacter(onError));
    }

    @Override
    @NotNull
    public Writer createWriter(@NotNull OutputStream output) {
        return IoUtil.createWriter(charset, onError, output);
    }

    @Override
    public LineSeparatorWriter supplyLineSeparatorWriter() {
        // The same instance on every call, independent of the charset.
        return lineSeparators;
    }
}
