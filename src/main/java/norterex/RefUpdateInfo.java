package norterex;

import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;

/**
 * A prepared update of HEAD to a new id; update() carries it out.
 */
public record RefUpdateInfo(@NotNull RefUpdate update) {
}
