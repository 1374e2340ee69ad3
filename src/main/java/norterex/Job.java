package norterex;

/**
 * Work that a dialog runs once the user confirmed it.
 */
public abstract class Job {
    protected abstract void run();
}
