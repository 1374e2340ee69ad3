package norterex;

import org.eclipse.jgit.errors.CancelledException;

/**
 * Tells a long task whether the user cancelled it.
 */
public interface ProgressContext {
    ProgressContext NONE = () -> false;

    boolean isCancelled();

    default void checkCancelled() throws CancelledException {
        if (isCancelled()) {
            throw new CancelledException("Cancelled");
        }
    }
}
