package norterex;

/**
 * The progress of a merge, which the user may cancel.
 */
public interface ProgressMonitor extends ProgressContext {
}
