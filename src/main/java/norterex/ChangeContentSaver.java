package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * Saves the edited new side of a change into its working-tree file, with that side's encoding and
 * target separators; with recalc, the model then rebuilds the change's content.
 */
public final class ChangeContentSaver implements ContentSaver {
    @NotNull private final ChangeDiffModel model;
    @NotNull private final IndexedDiffContent content;
    private final boolean recalc;

    public ChangeContentSaver(@NotNull ChangeDiffModel model, @NotNull IndexedDiffContent content, boolean recalc) {
        this.model = model;
        this.content = content;
        this.recalc = recalc;
    }

    @Override
    public boolean save(@NotNull String text, @NotNull ProgressContext context) throws IOException, CancelledException {
        ChangeData data = (ChangeData) content.getData();
        ContentData target = data.contentData;
        ContentState state = new ContentState(content.getIndex(), FileUtil.resolve(target.repository.getRootPath(), target.getPath()),
                text, data.newWriterFactory, data.newSeparatorWriter);
        return model.saveTextContent((ChangeContents) model.changes.get(content.getIndex()), target, state,
                content.getChecksum(), context, target.repository, target.executor, recalc);
    }
}
