package norterex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One logical line of a config file: a header, a key with its value, or a blank or comment line.
 * A parsed line keeps its raw bytes and is written back unchanged; a line made by an edit is
 * written from its fields.
 */
class ConfigEntry {
    private final byte[] raw;
    /**
     * True for a line read from an included file; such lines are never written back.
     */
    final boolean included;
    @Nullable
    private final IncludeCondition condition;

    String leadingWhitespace = "\t";
    @Nullable
    ByteArrayOutputStream comment;
    @Nullable
    String section;
    @Nullable
    String subsection;
    @Nullable
    String name;
    @Nullable
    String value;

    private ConfigEntry(byte[] raw, boolean included, @Nullable IncludeCondition condition) {
        this.raw = raw;
        this.included = included;
        this.condition = condition;
    }

    /**
     * A line as read; parent is the including source for a line of an included file, else null.
     */
    @NotNull
    static ConfigEntry parse(byte[] bytes, @Nullable ConfigSource parent, @Nullable IncludeCondition condition) {
        return new ConfigEntry(bytes, parent != null, condition);
    }

    /**
     * A new header line when name is null, else a new key line.
     */
    @NotNull
    static ConfigEntry create(@NotNull String section, @Nullable String subsection, @Nullable String name, @Nullable String value) {
        ConfigEntry entry = new ConfigEntry(null, false, null);
        entry.section = section;
        entry.subsection = subsection;
        entry.name = name;
        entry.value = value;
        return entry;
    }

    /**
     * An entry of a conditional include counts only where its condition holds for the git dir.
     */
    boolean appliesTo(@Nullable GitDir gitDir) {
        return condition == null || gitDir != null && condition.matches(gitDir);
    }

    boolean isIn(@NotNull String section, @Nullable String subsection) {
        return section.equalsIgnoreCase(this.section) && Objects.equals(subsection, this.subsection);
    }

    boolean isKey(@NotNull String section, @Nullable String subsection, @NotNull String key) {
        return isIn(section, subsection) && key.equalsIgnoreCase(name);
    }

    byte[] toBytes() {
        if (raw != null) {
            return raw;
        }
        if (name == null) {
            return ("[" + section + (subsection == null ? "" : " \"" + subsection.replace("\\", "\\\\").replace("\"", "\\\"") + "\"") + "]\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
        String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b");
        boolean quote = !value.equals(value.trim()) || value.contains("#") || value.contains(";");
        return (leadingWhitespace + name + " = " + (quote ? "\"" + escaped + "\"" : escaped) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return new String(toBytes(), StandardCharsets.UTF_8).trim();
    }
}
