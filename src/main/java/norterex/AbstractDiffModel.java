package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A diff view's model: a list of changes whose contents it builds for the view, tells its listener
 * of, and saves back.
 */
public abstract class AbstractDiffModel {
    protected static final Logger logger = LoggerFactory.getLogger("norterex.diff");

    @NotNull final List changes;
    @NotNull final DiffListener listener;

    /**
     * Builds a change's data from both sides as read.
     */
    interface DataFactory {
        @NotNull
        Object create(@NotNull String oldText, @NotNull String newText, boolean contentEqual, boolean textComparable,
                @Nullable String label, @NotNull WriterFactory oldWriterFactory, @NotNull WriterFactory newWriterFactory,
                @NotNull LineSeparatorWriter oldSeparatorWriter, @NotNull LineSeparatorWriter newSeparatorWriter,
                @NotNull LineSeparators oldEol, @NotNull LineSeparators newEol,
                @NotNull LineSeparators oldTargetEol, @NotNull LineSeparators newTargetEol, boolean forceUpdate);
    }

    /**
     * Rebuilds a change's data after a save.
     */
    interface DataBuilder {
        @Nullable
        Object build(boolean forceUpdate) throws IOException, CancelledException;
    }

    /**
     * The handler is the view's; the model does not call it.
     */
    protected AbstractDiffModel(@NotNull List changes, @NotNull ChangeHandler handler, @NotNull DiffListener listener) {
        this.changes = changes;
        this.listener = listener;
    }

    protected abstract DiffState newDiffState(boolean disposed, @NotNull ConverterProvider convertorProvider);

    @NotNull
    public DiffState openState(@NotNull ConverterProvider convertorProvider) {
        return newDiffState(false, convertorProvider);
    }

    /**
     * Reads both sides as text through their TextSupport (a binary side, or one its encoding does
     * not fit, is not read, and label says why) and hands them to the factory. A side is written
     * back with its expected separators: the new side with expectedEol, else detectedEol; the old
     * side with otherExpectedEol, else defaultEol; else with those it has.
     */
    @NotNull
    static Object createChangeData(@NotNull DiffPreferences preferences, @NotNull TextSupport oldText, @NotNull TextSupport newText,
            @NotNull TextSupport oldSave, @NotNull TextSupport newSave, @Nullable ContentSource oldContent, @Nullable ContentSource newContent,
            @Nullable LineSeparators expectedEol, @Nullable LineSeparators otherExpectedEol, @Nullable LineSeparators defaultEol,
            @Nullable LineSeparators detectedEol, boolean oldBinary, boolean newBinary, @NotNull ProgressContext context,
            @NotNull DataFactory factory, boolean forceUpdate) throws IOException, CancelledException {
        String label = oldBinary || newBinary ? "Binary content" : null;
        TextAnalysis oldSide = null;
        TextAnalysis newSide = null;
        if (label == null) {
            try {
                oldSide = read(oldContent, oldText, context);
                newSide = read(newContent, newText, context);
            } catch (DecodingException e) {
                label = e.getMessage();
            }
        }
        boolean text = label == null;
        boolean equal = text ? oldSide.getText().equals(newSide.getText()) : Objects.equals(checksum(oldContent), checksum(newContent));
        LineSeparators oldEol = text ? oldSide.getLineSeparators() : LineSeparators.NONE;
        LineSeparators newEol = text ? newSide.getLineSeparators() : LineSeparators.NONE;
        LineSeparators oldTarget = otherExpectedEol != null ? otherExpectedEol : defaultEol != null ? defaultEol : oldEol;
        LineSeparators newTarget = expectedEol != null ? expectedEol : detectedEol != null ? detectedEol : newEol;
        return factory.create(text ? oldSide.getText() : "", text ? newSide.getText() : "", equal, text, label,
                oldSave.writers, newSave.writers,
                LineSeparatorWriter.of(oldTarget.getSeparator()), LineSeparatorWriter.of(newTarget.getSeparator()),
                oldEol, newEol, oldTarget, newTarget, forceUpdate);
    }

    @NotNull
    private static TextAnalysis read(@Nullable ContentSource content, @NotNull TextSupport support, @NotNull ProgressContext context)
            throws IOException, CancelledException {
        return TextAnalysis.analyze(content != null ? content : consumer -> consumer.consume(InputStream.nullInputStream()),
                support.readers, support.writers, support.onError, context);
    }

    @Nullable
    private static Checksum checksum(@Nullable ContentSource content) throws IOException {
        return content != null ? Checksum.of(content) : null;
    }

    /**
     * Writes the edited text to its file, unless (without skipCheck) the file no longer has the
     * checksum it was read with; then nothing is written and the result is false. With recalc, the
     * builder's data is handed to the listener.
     */
    protected boolean saveContent(@Nullable DataBuilder builder, @NotNull ContentState state, @Nullable Checksum oldChecksum,
            boolean recalc, boolean skipCheck, @NotNull ProgressContext context) throws IOException, CancelledException {
        context.checkCancelled();
        if (!skipCheck && oldChecksum != null && !oldChecksum.equals(Checksum.of(ContentSource.ofFile(state.file)))) {
            logger.warn("Not saving '" + state.file + "': it was changed since it was read");
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Writer writer = state.writers.createWriter(bytes)) {
            state.separators.write(state.text, writer);
        }
        Files.write(state.file, bytes.toByteArray());
        if (builder != null && recalc) {
            Object data = builder.build(true);
            if (data != null) {
                listener.contentChanged(new IndexedDiffContent(state.index, data, Checksum.of(ContentSource.ofFile(state.file))));
            }
        }
        return true;
    }
}
