/*
 * Decodes a content's bytes into text and classifies its line separators. analyze is the only way
 * to build one. When strict error reporting is asked for, it checks that the text encodes back to
 * the same bytes.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A content read as text: its characters and the line separators it uses.
 */
public final class TextAnalysis {
    @NotNull private final String text;
    @NotNull private final LineSeparators lineSeparators;

    private TextAnalysis(@NotNull String text, @NotNull LineSeparators lineSeparators) {
        this.text = text;
        this.lineSeparators = lineSeparators;
    }

    /**
     * Decodes the content. Given a writer factory and REPORT, the text must encode back to the same
     * bytes, else DecodingException tells that the encoding does not fit the content.
     */
    @NotNull
    public static TextAnalysis analyze(@NotNull ContentSource content, @NotNull ReaderFactory readers,
            @Nullable WriterFactory writers, @Nullable CodingErrorAction onError, @NotNull ProgressContext context)
            throws IOException, CancelledException {
        // The whole content is read into memory, and the bytes are kept for the round-trip
        // comparison.
        byte[] bytes = (byte[]) content.consumeStream(InputStream::readAllBytes);
        StringBuilder text = new StringBuilder();
        Reader reader = readers.createReader(new ByteArrayInputStream(bytes));
        char[] buffer = new char[8192];
        // read returns -1 at the end, and cancellation is checked once per chunk of up to 8192
        // chars.
        for (int count; (count = reader.read(buffer)) >= 0; ) {
            context.checkCancelled();
            text.append(buffer, 0, count);
        }
        // Only a writer with REPORT checks the round trip; otherwise the decoded text is taken as
        // it is.
        if (writers != null && onError == CodingErrorAction.REPORT) {
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            try (Writer writer = writers.createWriter(encoded)) {
                writer.append(text);
            } catch (CharacterCodingException e) {
                // A coding failure empties the output, so the comparison below fails for any
                // non-empty content.
                encoded.reset();
            }
            // Any difference in length or in a single byte means the encoding does not fit the
            // content.
            if (!Arrays.equals(bytes, encoded.toByteArray())) {
                throw new DecodingException("The content can't be decoded with its encoding");
            }
        }
        int crlf = 0;
        int lf = 0;
        // Each \n is counted once, as CRLF when a \r precedes it and as LF otherwise, and a lone
        // \r is not counted; "a\r\nb\nc" gives crlf 1 and lf 1.
        for (int i = text.indexOf("\n"); i >= 0; i = text.indexOf("\n", i + 1)) {
            if (i > 0 && text.charAt(i - 1) == '\r') {
                crlf++;
            } else {
                lf++;
            }
        }
        // Both kinds give MIXED, so the example above is MIXED, and text without any \n is NONE.
        LineSeparators separators = crlf > 0 && lf > 0 ? LineSeparators.MIXED
                : crlf > 0 ? LineSeparators.CRLF
                : lf > 0 ? LineSeparators.LF
                : LineSeparators.NONE;
        return new TextAnalysis(text.toString(), separators);
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    public LineSeparators getLineSeparators() {
        return lineSeparators;
    }
}
