package norterex;

/**
 * How a command runs: DEFAULT waits for it and fails on a non-zero exit.
 */
public enum ExecutionMode {
    DEFAULT
}
