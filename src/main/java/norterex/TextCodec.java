package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A TextStreamFactory that also names its encoding.
 */
public interface TextCodec extends TextStreamFactory {
    @NotNull
    String getEncodingName();
}
