/*
 * Static factory that wraps a string in a TranslationKey; the private constructor prevents
 * instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates translation keys.
 */
public final class TranslationKeys {

    private TranslationKeys() {
    }

    @NotNull
    public static TranslationKey of(@NotNull String key) {
        return new TranslationKey(key);
    }
}
