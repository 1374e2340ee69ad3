/*
 * Connects a SerialTaskRunner back to its TaskQueue. Finished wrapped tasks lower the queue's
 * pending count, and an idle runner schedules a UI-thread check that fires onFinish only when
 * nothing is pending and work was started.
 */
package norterex;

class TaskQueueCallback implements TaskRunnerListener {

  final TaskQueue owner;

  TaskQueueCallback(TaskQueue owner) {
    this.owner = owner;
  }

  @Override
  public void taskStarted(Runnable task) {
  }

  @Override
  public void taskFinished(Runnable task) {
    // Only QueuedTask wrappers were counted by enqueueFrom, so only they are uncounted here.
    if (TaskQueue.unwrapTask(task) != null) {
      synchronized (owner) {
        owner.pendingCount--;
      }
    }
  }

  @Override
  public void queueIdle() {
    UiThread.asyncExec(new Runnable() {
      @Override
      public void run() {
        synchronized (owner) {
          // A task enqueued after the runner went idle keeps the count above zero, and its own
          // idle check reports the finish later.
          if (owner.pendingCount > 0) {
            return;
          }
        }
        // dirty is cleared even when nothing was reported, so repeated idle signals produce at
        // most one onFinish per burst of work.
        if (owner.dirty) {
          owner.notifyFinished();
        }
        owner.dirty = false;
      }
    });
  }
}
