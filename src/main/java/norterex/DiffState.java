package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * A view's session on a diff model: loads the content of each change until it is disposed.
 */
public abstract class DiffState {
    private boolean disposed;

    protected DiffState(boolean disposed) {
        this.disposed = disposed;
    }

    public void dispose() {
        disposed = true;
    }

    /**
     * Builds the content of the change at index and tells the model's listener; a disposed state
     * throws CancelledException.
     */
    @NotNull
    public DiffContent load(int index, @NotNull ProgressContext context) throws IOException, CancelledException {
        if (disposed) {
            throw new CancelledException("The diff is closed");
        }
        return build(index, context);
    }

    @NotNull
    protected abstract DiffContent build(int index, @NotNull ProgressContext context) throws IOException, CancelledException;
}
