package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and edits a Git configuration. Section and key names are case-insensitive, subsection
 * names case-sensitive.
 */
public interface ConfigView {
    @Nullable
    Path getPath();

    boolean hasSection(@NotNull String section);

    @NotNull
    Set<String> getSubsections(@NotNull String section);

    @Nullable
    String getString(@NotNull String section, @Nullable String subsection, @NotNull String key);

    /**
     * true/yes/on/1 and false/no/off/0 in any case; an empty value is false. Any other value throws.
     */
    boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigSourceException;

    void setString(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value);

    void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value);

    void unset(@NotNull String section, @Nullable String subsection, @NotNull String key);

    void removeSection(@NotNull String section, @Nullable String subsection);
}
