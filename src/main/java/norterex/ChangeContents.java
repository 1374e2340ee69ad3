package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One change of a diff: its file, its old and new content (null where a side is absent), whether
 * each is binary, and where the file modes are read. A working-tree change has no new revision
 * tree: its new side is the file on disk.
 */
public final class ChangeContents {
    @NotNull final ContentData data;
    @Nullable final ContentSource oldContent;
    @Nullable final ContentSource newContent;
    final boolean oldBinary;
    final boolean newBinary;
    final boolean inWorkingTree;
    private final boolean lfs;
    @Nullable final RevisionTree revisionTree;
    @Nullable final RevisionTree newRevisionTree;
    @NotNull final TreeReader treeReader;

    public ChangeContents(@NotNull ContentData data, @Nullable ContentSource oldContent, @Nullable ContentSource newContent,
            boolean oldBinary, boolean newBinary, boolean inWorkingTree, boolean lfs,
            @Nullable RevisionTree revisionTree, @Nullable RevisionTree newRevisionTree, @NotNull TreeReader treeReader) {
        this.data = data;
        this.oldContent = oldContent;
        this.newContent = newContent;
        this.oldBinary = oldBinary;
        this.newBinary = newBinary;
        this.inWorkingTree = inWorkingTree;
        this.lfs = lfs;
        this.revisionTree = revisionTree;
        this.newRevisionTree = newRevisionTree;
        this.treeReader = treeReader;
    }

    /**
     * Whether the contents are those of LFS objects.
     */
    public boolean isLfs() {
        return lfs;
    }
}
