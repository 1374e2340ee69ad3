package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the progress of a running task: how far it is, and what it is doing.
 */
public interface Progress {
    void setProgress(long value, long maxValue);

    void setText(@Nullable String text);
}
