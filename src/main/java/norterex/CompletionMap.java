package norterex;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Tokens a text field offers to complete, each with the value it stands for.
 */
public final class CompletionMap extends LinkedHashMap<String, String> {

    @NotNull
    public static CompletionMap create() {
        return new CompletionMap();
    }
}
