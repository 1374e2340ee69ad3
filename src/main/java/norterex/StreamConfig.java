/*
 * Read-only ConfigView over a config parsed once from an InputStream into a NativeConfigFileState.
 * The view keeps only the parsed state, not the stream. Each query is answered by the state with
 * null as its last argument, and every mutator throws NotSupportedException. StreamConfigSource
 * rejects include and includeIf requests, so only the stream's own text can supply entries.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StreamConfig extends BaseConfig {
    @NotNull
    private final NativeConfigFileState state;

    @NotNull
    public static ConfigView open(@NotNull InputStream stream, @NotNull String path) throws ConfigSourceException {
        // IO failures while parsing are reported as ConfigSourceException carrying path as the source
        // name.
        try {
            NativeConfigFileState state = NativeConfigFileState.parse(new StreamConfigSource(stream, path), false);
            return new StreamConfig(state, path);
        } catch (IOException e) {
            throw ConfigSourceException.createFromException(path, null, e);
        }
    }

    private StreamConfig(@NotNull NativeConfigFileState state, @NotNull String path) {
        super(path);
        this.state = state;
    }

    @Override
    public boolean hasSection(@NotNull String section) {
        return state.hasSection(section, null);
    }

    @Override
    @NotNull
    public Set<String> getSubsections(@NotNull String section) {
        return state.getSubsections(section, null);
    }

    @Override
    public boolean hasKey(@NotNull String section, @Nullable String subsection) {
        return state.hasKey(section, subsection, null);
    }

    @Override
    public boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        return state.hasEntry(section, subsection, name, null);
    }

    @Override
    public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, boolean value) {
        throw new NotSupportedException();
    }

    @Override
    public void setString(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value) {
        throw new NotSupportedException();
    }

    @Override
    public void unset(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        throw new NotSupportedException();
    }

    @Override
    public void removeSection(@NotNull String section, @Nullable String subsection) {
        throw new NotSupportedException();
    }

    @Override
    public void setList(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull List<String> values) {
        throw new NotSupportedException();
    }

    /**
     * Adapts the state's four-argument callback to the visitor, passing null as the fifth argument
     * for every entry.
     */
    @Override
    public void forEachEntry(@NotNull ConfigEntryVisitor visitor) {
        state.forEachEntry(null, (section, subsection, name, value) -> {
            visitor.process(section, subsection, name, value, null);
        });
    }

    @Override
    @Nullable
    public Path getPath() {
        // A stream has no file behind it; the path string given to open is only passed to
        // BaseConfig.
        return null;
    }

    @Override
    @Nullable
    protected ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        return state.findEntry(section, subsection, name, null);
    }

    @Override
    @NotNull
    protected List<String> listEntries(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        return state.listEntries(section, subsection, name, null);
    }
}
