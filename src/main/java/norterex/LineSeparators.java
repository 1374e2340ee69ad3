package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The line separators of a text: one kind, a mix, none at all, or the platform's.
 */
public enum LineSeparators {
    LF("\n"), CRLF("\r\n"), MIXED(null), NONE(null), NATIVE(System.lineSeparator());

    @Nullable
    private final String separator;

    LineSeparators(@Nullable String separator) {
        this.separator = separator;
    }

    /**
     * Null for MIXED and NONE, which name no single separator.
     */
    @Nullable
    public String getSeparator() {
        return separator;
    }
}
