package norterex;

/**
 * Hears from a {@link SerialTaskRunner} on its worker thread.
 */
public interface TaskRunnerListener {
    void taskStarted(Runnable task);

    void taskFinished(Runnable task);

    /**
     * The runner has run every task submitted so far.
     */
    void queueIdle();
}
