package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu action on a repository that, when chosen, runs through the task queue of its window:
 * enabled while canRun holds, and runOn runs on the UI thread, so it may open dialogs.
 */
public abstract class Task extends Action implements Disposable {
    private final Repository repository;
    private Priority priority = Priority.normal;
    private boolean enabled = true;
    /**
     * Set by the menu that shows the task; null once the task is disposed.
     */
    @Nullable
    TaskScheduler scheduler;

    protected Task(@NotNull Repository repository) {
        super("");
        this.repository = repository;
    }

    protected abstract boolean canRun(@NotNull Repository repository);

    protected abstract void runOn(@NotNull Repository repository);

    public void setPriority(@NotNull Priority priority) {
        this.priority = priority;
    }

    @NotNull
    public Priority getPriority() {
        return priority;
    }

    public void update() {
        enabled = canRun(repository);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void perform() {
        if (scheduler != null) {
            scheduler.enqueue(this);
        }
    }

    @Override
    public void dispose() {
        scheduler = null;
    }

    /**
     * Called by the queue on its worker thread; what runOn throws is thrown here, not on the UI
     * thread.
     */
    final void run(@NotNull Progress progress) {
        progress.setText(getText());
        progress.setProgress(0, 1);
        RuntimeException[] failure = new RuntimeException[1];
        UiThread.syncExec(() -> {
            try {
                if (canRun(repository)) {
                    runOn(repository);
                }
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        progress.setProgress(1, 1);
    }
}
