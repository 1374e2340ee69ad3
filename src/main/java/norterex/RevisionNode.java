package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row that stands for one revision, such as a branch or a tag.
 */
public final class RevisionNode extends BranchNode {
    private final Revision revision;

    public RevisionNode(@NotNull Revision revision) {
        this.revision = revision;
    }

    @NotNull
    public Revision getRevision() {
        return revision;
    }

    @Override
    public void appendTo(@NotNull Printer printer, @NotNull StyledWriter writer, @NotNull RenderContext context) {
        writer.append(NamedRef.getLabel(revision));
    }
}
