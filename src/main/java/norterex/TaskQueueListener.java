/*
 * TaskQueue calls onStart per queued task, onFinish once idle.
 */
package norterex;

public interface TaskQueueListener {

  void onStart();

  void onFinish();
}
