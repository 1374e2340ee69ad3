package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told of each content a diff model builds: loaded, or rebuilt after a save.
 */
public interface DiffListener {
    void contentChanged(@NotNull DiffContent content);
}
