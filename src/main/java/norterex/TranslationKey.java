package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key under which a part's texts are filed.
 */
public final class TranslationKey {

    @NotNull
    final String key;

    TranslationKey(@NotNull String key) {
        this.key = key;
    }
}
