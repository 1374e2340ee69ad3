package norterex;

/**
 * The side of a progress the task queue controls between tasks: cancellation and reset.
 */
public interface ProgressReporter {
    void reset();

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
