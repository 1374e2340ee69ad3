package norterex;

import org.eclipse.jgit.api.Status;
import org.jetbrains.annotations.NotNull;

/**
 * The state of the work tree and index at one moment.
 */
public record StatusSnapshot(@NotNull Status status) {
}
