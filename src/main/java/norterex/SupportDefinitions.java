package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The encodings, by name, that a diff view may read contents with.
 */
public final class SupportDefinitions {
    @NotNull
    private final List<String> encodings;

    public SupportDefinitions(@NotNull List<String> encodings) {
        this.encodings = encodings;
    }

    public int size() {
        return encodings.size();
    }

    @NotNull
    public String get(int index) {
        return encodings.get(index);
    }
}
