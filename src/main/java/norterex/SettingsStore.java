package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the registries that keep their settings in one file of the settings directory.
 */
public abstract class SettingsStore {
    @NotNull
    protected final TransactionalStore store;

    /**
     * listeners run after each write of the file.
     */
    protected SettingsStore(@NotNull Path path, @NotNull ConfigOptions options, @NotNull Set listeners) {
        store = new TransactionalStore(path, options, listeners);
    }
}
