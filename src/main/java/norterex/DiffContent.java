package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The content a diff view shows for one change.
 */
public interface DiffContent {
    @NotNull
    Object getData();
}
