/*
 * Holds, as final public fields, everything computed for one change before it is shown; the
 * constructor stores each argument as given, without checks, so the null rules rest on the
 * annotations and the caller. ChangeDiffState builds it and counts the lines of its two texts, and
 * ChangeContentSaver reads the new side's writer factory, separator writer and content data to
 * save edits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a diff viewer shows of one change: both sides as text, whether they are equal and
 * comparable as text (else label tells why not), how each side is written back, and the notes on
 * line separators, file mode and LFS.
 */
public final class ChangeData {
    @NotNull public final DiffSettings diffSettings;
    @NotNull public final RelativePath path;
    /**
     * The line counts of oldText and newText decide in ChangeDiffState whether inner changes are
     * recomputed while the user edits.
     */
    @NotNull public final String oldText;
    @NotNull public final String newText;
    public final boolean contentEqual;
    public final boolean textComparable;
    @Nullable public final String label;
    @NotNull public final WriterFactory oldWriterFactory;
    /**
     * The new side's writer factory and separator writer are the ones ChangeContentSaver writes
     * the edited text with; the saver does not use the old side's.
     */
    @NotNull public final WriterFactory newWriterFactory;
    @NotNull public final LineSeparatorWriter oldSeparatorWriter;
    @NotNull public final LineSeparatorWriter newSeparatorWriter;
    @NotNull public final LineSeparators oldTargetEol;
    @NotNull public final LineSeparators newTargetEol;
    @Nullable public final String lineSeparatorNote;
    @Nullable public final String modeNote;
    @Nullable public final String lfsLabel;
    /**
     * The file that ChangeContentSaver writes the edited new text into, together with its
     * repository and executor.
     */
    @NotNull public final ContentData contentData;
    public final boolean forceUpdate;

    public ChangeData(@NotNull DiffSettings diffSettings, @NotNull RelativePath path, @NotNull String oldText, @NotNull String newText,
            boolean contentEqual, boolean textComparable, @Nullable String label,
            @NotNull WriterFactory oldWriterFactory, @NotNull WriterFactory newWriterFactory,
            @NotNull LineSeparatorWriter oldSeparatorWriter, @NotNull LineSeparatorWriter newSeparatorWriter,
            @NotNull LineSeparators oldTargetEol, @NotNull LineSeparators newTargetEol,
            @Nullable String lineSeparatorNote, @Nullable String modeNote, @Nullable String lfsLabel,
            @NotNull ContentData contentData, boolean forceUpdate) {
        this.diffSettings = diffSettings;
        this.path = path;
        this.oldText = oldText;
        this.newText = newText;
        this.contentEqual = contentEqual;
        this.textComparable = textComparable;
        this.label = label;
        this.oldWriterFactory = oldWriterFactory;
        this.newWriterFactory = newWriterFactory;
        this.oldSeparatorWriter = oldSeparatorWriter;
        this.newSeparatorWriter = newSeparatorWriter;
        this.oldTargetEol = oldTargetEol;
        this.newTargetEol = newTargetEol;
        this.lineSeparatorNote = lineSeparatorNote;
        this.modeNote = modeNote;
        this.lfsLabel = lfsLabel;
        this.contentData = contentData;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        // Shows only the path, so a list of changes reads as file paths.
        return path.toString();
    }
}
