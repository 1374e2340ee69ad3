package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parsed state of one config file: its lines in order, with the lines of included files in
 * place of their include. Immutable: edits return a new state. Lookups take the git dir that
 * include conditions are checked against; a later entry wins over an earlier one.
 */
class NativeConfigFileState {
    static final NativeConfigFileState EMPTY = new NativeConfigFileState(Collections.emptyList(), false, false);

    @NotNull
    final List<ConfigEntry> entries;

    /**
     * The flags are the parser's notes on the file (it has includes; it was read read-only); no
     * lookup or edit depends on them.
     */
    NativeConfigFileState(@NotNull List<ConfigEntry> entries, boolean hasIncludes, boolean readOnly) {
        this.entries = entries;
    }

    @NotNull
    static NativeConfigFileState parse(@NotNull ConfigSource source, boolean readOnly) throws IOException, ConfigSourceException {
        return new ConfigFileParser(source, 0, null, null, readOnly).read();
    }

    boolean hasSection(@NotNull String section, @Nullable GitDir gitDir) {
        return entries.stream().anyMatch(e -> section.equalsIgnoreCase(e.section) && e.appliesTo(gitDir));
    }

    @NotNull
    Set<String> getSubsections(@NotNull String section, @Nullable GitDir gitDir) {
        Set<String> result = new LinkedHashSet<>();
        for (ConfigEntry e : entries) {
            if (e.subsection != null && section.equalsIgnoreCase(e.section) && e.appliesTo(gitDir)) {
                result.add(e.subsection);
            }
        }
        return result;
    }

    boolean hasKey(@NotNull String section, @Nullable String subsection, @Nullable GitDir gitDir) {
        return entries.stream().anyMatch(e -> e.isIn(section, subsection) && e.appliesTo(gitDir));
    }

    boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable GitDir gitDir) {
        return findEntry(section, subsection, key, gitDir) != null;
    }

    @Nullable
    ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable GitDir gitDir) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            ConfigEntry e = entries.get(i);
            if (e.isKey(section, subsection, key) && e.appliesTo(gitDir)) {
                return e;
            }
        }
        return null;
    }

    @NotNull
    List<String> listEntries(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable GitDir gitDir) {
        List<String> result = new ArrayList<>();
        for (ConfigEntry e : entries) {
            if (e.isKey(section, subsection, key) && e.appliesTo(gitDir)) {
                result.add(e.value);
            }
        }
        return result;
    }

    void forEachEntry(@Nullable GitDir gitDir, @NotNull Visitor visitor) {
        for (ConfigEntry e : entries) {
            if (e.section != null && e.name != null && e.appliesTo(gitDir)) {
                visitor.visit(e.section, e.subsection, e.name, e.value);
            }
        }
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    boolean sameAs(@NotNull NativeConfigFileState other) {
        return Arrays.equals(serialize(this), serialize(other));
    }

    @NotNull
    static NativeConfigFileState withEntry(@NotNull NativeConfigFileState state, @NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value) {
        return withEntry(state, section, subsection, key, Collections.singletonList(value));
    }

    /**
     * Replaces the file's own lines of the key with one line per value, where the first of them
     * stood, else after the section's last line, else in a new section at the end.
     */
    @NotNull
    static NativeConfigFileState withEntry(@NotNull NativeConfigFileState state, @NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List<String> values) {
        List<ConfigEntry> entries = new ArrayList<>(state.entries);
        int at = -1;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry e = entries.get(i);
            if (!e.included && e.isKey(section, subsection, key)) {
                // A key on its header's line leaves the header standing.
                boolean header = e.toString().startsWith("[");
                at = at < 0 ? i + (header ? 1 : 0) : at;
                if (header) {
                    entries.set(i, ConfigEntry.create(e.section, e.subsection, null, null));
                } else {
                    entries.remove(i--);
                }
            }
        }
        int sectionEnd = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).included && entries.get(i).isIn(section, subsection)) {
                sectionEnd = i + 1;
            }
        }
        at = at < 0 ? sectionEnd : at;
        if (at < 0 && !values.isEmpty()) {
            entries.add(ConfigEntry.create(section, subsection, null, null));
            at = entries.size();
        }
        for (String value : values) {
            entries.add(at++, ConfigEntry.create(section, subsection, key, value));
        }
        return new NativeConfigFileState(entries, false, false);
    }

    /**
     * Drops the file's own lines from each header of the section up to the next section's line.
     */
    @NotNull
    static NativeConfigFileState withoutSection(@NotNull NativeConfigFileState state, @NotNull String section, @Nullable String subsection) {
        List<ConfigEntry> entries = new ArrayList<>();
        boolean inSection = false;
        for (ConfigEntry e : state.entries) {
            inSection = e.included || e.section == null ? inSection : e.isIn(section, subsection);
            if (e.included || !inSection) {
                entries.add(e);
            }
        }
        return new NativeConfigFileState(entries, false, false);
    }

    /**
     * The file's own lines; a line made after a last line without newline starts on a new line.
     */
    static byte[] serialize(@NotNull NativeConfigFileState state) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] last = {'\n'};
        for (ConfigEntry e : state.entries) {
            if (!e.included) {
                byte[] bytes = e.toBytes();
                if (last.length > 0 && last[last.length - 1] != '\n' && bytes.length > 0) {
                    out.write('\n');
                }
                out.writeBytes(bytes);
                last = bytes;
            }
        }
        return out.toByteArray();
    }

    /**
     * Receives the entries that apply.
     */
    interface Visitor {
        void visit(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String value);
    }
}
