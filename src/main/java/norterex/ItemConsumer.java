package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the actions an {@link ItemCollector} offers.
 */
public interface ItemConsumer {
    void add(@NotNull Action action);
}
