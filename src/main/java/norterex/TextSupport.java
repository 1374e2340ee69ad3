package norterex;

import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * How one side of a diff is read and written back: its decoding, its encoding, and what an
 * undecodable character does (REPORT makes the side fail to decode).
 */
public final class TextSupport {
    @NotNull final ReaderFactory readers;
    @NotNull final WriterFactory writers;
    @NotNull final CodingErrorAction onError;

    public TextSupport(@NotNull ReaderFactory readers, @NotNull WriterFactory writers, @NotNull CodingErrorAction onError) {
        this.readers = readers;
        this.writers = writers;
        this.onError = onError;
    }
}
