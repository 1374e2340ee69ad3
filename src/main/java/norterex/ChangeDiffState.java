/*
 * Builds the viewer content for the change at an index of the model's change list, and decides
 * whether inner changes are recomputed live. build reads the change, lets ChangeDiffModel compute
 * its ChangeData, wraps it with the index and a checksum of the new side, and tells the model's
 * listener before returning it.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * The state of a change list's diff. Inner changes are recomputed while the user edits only for
 * texts of at most recalcLimit lines.
 */
final class ChangeDiffState extends DiffState {
    @NotNull private final ChangeDiffModel model;
    private final int recalcLimit;

    ChangeDiffState(boolean disposed, @NotNull ChangeDiffModel model, int recalcLimit) {
        super(disposed);
        this.model = model;
        this.recalcLimit = recalcLimit;
    }

    @Override
    @NotNull
    protected DiffContent build(int index, @NotNull ProgressContext context) throws IOException, CancelledException {
        ChangeContents change = (ChangeContents) model.changes.get(index);
        ContentData data = change.data;
        ChangeData built = ChangeDiffModel.buildChangeData(change, data, context, data.repository, data.executor, model.preferences, false);
        // A null result is turned into an IOException naming the file.
        if (built == null) {
            throw new IOException("'" + data.getPath() + "' has no content on either side");
        }
        // The checksum is null when the new side is absent; ChangeContentSaver passes it on when
        // saving.
        DiffContent content = new IndexedDiffContent(index, built, change.newContent != null ? Checksum.of(change.newContent) : null);
        model.listener.contentChanged(content);
        return content;
    }

    public boolean isRecalcOnTheFly(@NotNull DiffContent content) {
        ChangeData data = (ChangeData) content.getData();
        // Both texts must be within the limit: with a limit of 1000, a 1200-line old text turns it
        // off even if the new text has 10 lines. A final line without a separator counts too.
        return data.oldText.lines().count() <= recalcLimit && data.newText.lines().count() <= recalcLimit;
    }
}
