package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes text with each line end (LF or CRLF) turned into one separator; without a separator the
 * text is written as it is.
 */
public final class LineSeparatorWriter {
    @Nullable
    private final String separator;

    private LineSeparatorWriter(@Nullable String separator) {
        this.separator = separator;
    }

    @NotNull
    public static LineSeparatorWriter of(@Nullable String separator) {
        return new LineSeparatorWriter(separator);
    }

    public void write(@NotNull String text, @NotNull Writer out) throws IOException {
        out.write(separator == null ? text : text.replaceAll("\r?\n", separator));
    }
}
