/*
 * Queues runnables in a deque and runs them one at a time on the executor. Both submit and start
 * call runWaiting, which hands a single runAll loop to the executor, but only after start and only
 * when no loop is already running. That loop takes tasks from the head of the queue under this
 * object's lock and runs each one outside the lock. It reports every task to the listener and
 * calls queueIdle once it finds the queue empty. All shared state is read and written while
 * holding this object's monitor.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the submitted tasks one after the other on the executor, once started, and tells its
 * listener about each task and about becoming idle.
 */
public final class SerialTaskRunner {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.tasks");

    private final Executor executor;
    private final TaskRunnerListener listener;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private Runnable current;
    private boolean started;
    /**
     * Set to true when runAll is handed to the executor and cleared only when runAll finds the
     * queue empty, so at most one drain loop exists at a time.
     */
    private boolean running;

    public SerialTaskRunner(@NotNull Executor executor, @NotNull TaskRunnerListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * first puts the task before all waiting ones; without allowDuplicate a task that is already
     * waiting is not added again.
     */
    public synchronized void submit(@NotNull Runnable task, boolean first, boolean allowDuplicate) {
        // Only waiting tasks are checked, by equals; the task being run has already been polled,
        // so it can be queued again.
        if (!allowDuplicate && tasks.contains(task)) {
            return;
        }
        if (first) {
            tasks.addFirst(task);
        } else {
            tasks.addLast(task);
        }
        // Before start this only queues the task.
        runWaiting();
    }

    public synchronized void start() {
        started = true;
        runWaiting();
    }

    public synchronized boolean isBusy() {
        return running || !tasks.isEmpty();
    }

    public synchronized @Nullable Runnable getCurrentTask() {
        return current;
    }

    public synchronized @NotNull List<Runnable> getTasks() {
        return new ArrayList<>(tasks);
    }

    private void runWaiting() {
        if (started && !running && !tasks.isEmpty()) {
            running = true;
            executor.execute(this::runAll);
        }
    }

    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // Because current takes poll's result, it becomes null once the queue is empty,
                // and getCurrentTask then returns null.
                task = current = tasks.poll();
                if (task == null) {
                    running = false;
                    break;
                }
            }
            listener.taskStarted(task);
            try {
                // The task runs outside the lock, so submit and getTasks are not blocked
                // meanwhile. A RuntimeException is logged and the loop moves on, and taskFinished
                // runs either way.
                task.run();
            } catch (RuntimeException e) {
                LOG.error(e);
            } finally {
                listener.taskFinished(task);
            }
        }
        listener.queueIdle();
    }
}
