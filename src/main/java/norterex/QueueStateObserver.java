package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Notified when a {@link TaskQueue} starts or finishes.
 */
public interface QueueStateObserver {
  
  /**
   * The queue is passed in so one observer can watch several queues.
   */
  void onStarted(@NotNull TaskQueue queue);
  
  void onFinished(@NotNull TaskQueue queue);
}
