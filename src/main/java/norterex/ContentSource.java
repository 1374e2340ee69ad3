package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A content that can be read, as often as needed, by handing its stream to a consumer.
 */
public interface ContentSource {
    @Nullable
    Object consumeStream(@NotNull StreamConsumer consumer) throws IOException;

    @NotNull
    static ContentSource ofFile(@NotNull Path file) {
        return new PathStreamSource(file);
    }
}
