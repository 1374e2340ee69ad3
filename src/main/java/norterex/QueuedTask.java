package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A user task as the task queue runs it: with the queue's progress, reporting failures to its
 * target.
 */
final class QueuedTask implements Runnable {
    final TaskQueue owner;
    final Task task;
    private final TaskTarget target;
    private final Progress progress;

    QueuedTask(@NotNull TaskQueue owner, @NotNull Task task, @NotNull TaskTarget target, @NotNull Progress progress) {
        this.owner = owner;
        this.task = task;
        this.target = target;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.reporter.reset();
        Thread.currentThread().setPriority(task.getPriority() == Priority.off ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
        try {
            task.run(progress);
        } catch (RuntimeException e) {
            target.failed(task, e);
        }
    }
}
