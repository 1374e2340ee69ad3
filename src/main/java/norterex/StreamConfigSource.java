/*
 * Single-use ConfigSource over one InputStream, with a name that serves as the source name in the
 * exceptions it throws. takeStream hands the stream over and clears the field, so a second call
 * returns null. include and includeIf always throw ConfigSourceException carrying the line number,
 * so a stream config cannot pull in other files.
 */
package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class StreamConfigSource implements ConfigSource {
    @NotNull
    private final String name;
    @NotNull
    private InputStream stream;

    public StreamConfigSource(@NotNull InputStream stream, @NotNull String name) {
        this.stream = stream;
        this.name = name;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public InputStream takeStream() {
        InputStream result = stream;
        stream = null;
        return result;
    }

    @NotNull
    @Override
    public StreamConfigSource include(@NotNull String path, int lineNumber) throws ConfigSourceException {
        throw ConfigSourceException.create(name, lineNumber, "'include' is not supported when loading config from stream");
    }

    @Override
    public IncludeCondition includeIf(@NotNull String condition, int lineNumber) throws ConfigSourceException {
        throw ConfigSourceException.create(name, lineNumber, "'includeif' is not supported when loading config from stream");
    }
}
