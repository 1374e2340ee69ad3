/*
 * Runs tasks one after another through a SerialTaskRunner and tells listeners on the UI thread
 * when work starts and when the queue has gone idle. enqueueFrom counts each task in pendingCount
 * and sets dirty. TaskQueueCallback decrements the count as wrapped tasks finish and, once the
 * runner is idle, fires onFinish if nothing is pending and dirty is set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queues tasks for the given executor and notifies
 * {@linkplain #addListener(TaskQueueListener) listeners} when work starts
 * and when the queue has become idle.
 */
public final class TaskQueue implements TaskScheduler {
  
  private final List<TaskQueueListener> listeners = new ArrayList<>();
  
  final ProgressReporter reporter;
  final Progress owner;
  
  private final SerialTaskRunner queue;
  private final TaskTarget defaultTarget;
  
  /**
   * pendingCount is shared with TaskQueueCallback and changed only while synchronized on this
   * queue. dirty is read and written inside UI-thread runnables.
   */
  int pendingCount;
  boolean dirty;
  
  /**
   * The callback uses this to tell counted tasks, wrapped in QueuedTask, from plain runnables
   * passed to execute.
   */
  public static @Nullable Task unwrapTask(@NotNull Runnable runnable) {
    if (runnable instanceof QueuedTask) {
      return ((QueuedTask)runnable).task;
    } else {
      return null;
    }
  }
  
  public TaskQueue(
      @NotNull Executor executor,
      @NotNull Progress owner,
      @NotNull ProgressReporter reporter,
      @NotNull TaskTarget defaultTarget) {
    this.owner           = owner;
    this.reporter        = reporter;
    this.defaultTarget   = defaultTarget;
    
    queue = new SerialTaskRunner(executor, new TaskQueueCallback(this));
  }
  
  @Override
  public void enqueue(@NotNull Task task) {
    enqueueFrom(null, task);
  }
  
  /**
   * Plain runnables are not counted in pendingCount and trigger no onStart.
   */
  public void execute(@NotNull Runnable runnable) {
    queue.submit(runnable, false, true);
  }
  
  public void enqueueFrom(@Nullable AppWindow window, @NotNull Task task) {
    // The count is raised before submitting, so a fast finish cannot leave it below zero or let
    // queueIdle see zero while this task is still outstanding.
    synchronized (this) {
      pendingCount++;
    }
    
    // Runs once for every enqueued task, so listeners may get several onStart calls before one
    // onFinish.
    UiThread.asyncExec(new Runnable() {
      
      @Override
      public void run() {
        notifyStarted();
        dirty = true;
      }
    });

    TaskTarget target = window!=null
      ? new WindowTaskTarget(window)
      : defaultTarget;
    // Each task gets its own wrapper, so the monotonicity check, when enabled, starts fresh for
    // every task.
    queue.submit(new QueuedTask(this, task, target, wrapProgress(owner)), false, true);
  }

  public void addListener(@NotNull TaskQueueListener listener) {
    listeners.add(listener);
  }
  
  public boolean isBusy() {
    return queue.isBusy();
  }
  
  public void start() {
    queue.start();
  }

  public @Nullable Runnable currentTask() {
    return queue.getCurrentTask();
  }

  public @NotNull List getTasks() {
    return queue.getTasks();
  }
  
  private void notifyStarted() {
    for (TaskQueueListener listener : listeners) {
      listener.onStart();
    }
  }
  
  final void notifyFinished() {
    for (TaskQueueListener listener : listeners) {
      listener.onFinish();
    }
  }
  
  // wraps the progress with a monotonicity check if debug checks are enabled
  private static Progress wrapProgress(Progress progress) {
    if (DebugFlags.enabled) {
      return new MonotonicProgressChecker(progress);
    }
    
    return progress;
  }
}
