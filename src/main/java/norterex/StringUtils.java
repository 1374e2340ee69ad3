package norterex;

import java.text.Normalizer;

import org.jetbrains.annotations.Nullable;

/**
 * Text helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The composed Unicode form (NFC), so that names typed and names read from disk compare equal.
     */
    public static String normalize(@Nullable String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
