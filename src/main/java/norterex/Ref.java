package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row that stands for a ref and the commit it points to; it lists its detail rows, each
 * "label: value".
 */
public abstract class Ref extends BranchNode {
    private final CommitInfo commitInfo;

    protected Ref(@NotNull CommitInfo commitInfo) {
        this.commitInfo = commitInfo;
    }

    /**
     * Tells this ref apart from every other in the list.
     */
    public abstract String getKey();

    public abstract boolean isLocal();

    public abstract @Nullable String getDescription();

    protected abstract void addDetails(@NotNull List details, @NotNull RenderContext context);

    @NotNull
    public CommitInfo getCommitInfo() {
        return commitInfo;
    }

    @NotNull
    public List<String> getDetails(@NotNull RenderContext context) {
        List<String> details = new ArrayList<>();
        addDetails(details, context);
        return details;
    }

    @NotNull
    protected String createDetail(@NotNull String label, @Nullable String value) {
        return label + ": " + value;
    }
}
