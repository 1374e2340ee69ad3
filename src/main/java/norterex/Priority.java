package norterex;

/**
 * How urgently a task's work runs: off gives its worker thread the lowest priority.
 */
public enum Priority {
    normal,
    off
}
