package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Edited text to be saved: the change's index, the file, the text, and how it is encoded and
 * separated.
 */
public final class ContentState {
    final int index;
    @NotNull final Path file;
    @NotNull final String text;
    @NotNull final WriterFactory writers;
    @NotNull final LineSeparatorWriter separators;

    public ContentState(int index, @NotNull Path file, @NotNull String text, @NotNull WriterFactory writers,
            @NotNull LineSeparatorWriter separators) {
        this.index = index;
        this.file = file;
        this.text = text;
        this.writers = writers;
        this.separators = separators;
    }
}
