package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git config keys that the text settings read.
 */
public enum ConfigKey {
    /**
     * The encoding of file contents, as Git's own GUI reads it.
     */
    ENCODING("gui", "encoding"),
    EOL("core", "eol"),
    AUTOCRLF("core", "autocrlf"),
    IGNORECASE("core", "ignorecase");

    @NotNull final String section;
    @NotNull final String name;

    ConfigKey(@NotNull String section, @NotNull String name) {
        this.section = section;
        this.name = name;
    }
}
