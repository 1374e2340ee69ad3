package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The line separators of a text: one kind, a mix, or none at all.
 */
public enum LineSeparators {
    LF("\n"), CRLF("\r\n"), MIXED(null), NONE(null);

    /**
     * The platform's separators, as Git's core.eol=native means them.
     */
    public static final LineSeparators NATIVE = "\r\n".equals(System.lineSeparator()) ? CRLF : LF;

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
