/*
 * Builds a TextSupport for a named charset: InputStreamReader decodes, IoUtil writes with REPORT,
 * and REPORT as onError makes the analysis check the round trip.
 */
package norterex;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the TextSupport of an encoding.
 */
public final class TextConverters {
    private TextConverters() {
    }

    @NotNull
    public static TextSupport create(@NotNull String encoding) {
        // An unknown or illegal charset name throws here.
        Charset charset = Charset.forName(encoding);
        return new TextSupport(stream -> new InputStreamReader(stream, charset),
                stream -> IoUtil.createWriter(charset, CodingErrorAction.REPORT, stream), CodingErrorAction.REPORT);
    }
}
