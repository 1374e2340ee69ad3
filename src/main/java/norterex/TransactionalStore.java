package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A settings file held in memory. Each change is written at once, or, inside runInTransaction,
 * once when the outermost transaction ends; after each write the listeners run.
 */
public final class TransactionalStore extends ConfigValue {
    private static final Logger LOG = LoggerFactory.getLogger("sc.settings");

    @NotNull
    private final Path path;
    @NotNull
    private final ConfigOptions options;
    @NotNull
    private final Set<Runnable> listeners;
    private int depth;
    private boolean dirty;

    /**
     * A missing file starts empty; so does an unreadable one, with a warning.
     */
    TransactionalStore(@NotNull Path path, @NotNull ConfigOptions options, @NotNull Set<Runnable> listeners) {
        super(readIfPresent(path));
        this.path = path;
        this.options = options;
        this.listeners = listeners;
    }

    private static Map<String, Object> readIfPresent(Path path) {
        if (Files.exists(path)) {
            try {
                return ConfigFormats.read(path);
            } catch (IOException e) {
                LOG.warn("Failed to read " + path + ": " + e.getMessage());
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Records under key the settings version of this program where the file has none or an older
     * one.
     */
    public void checkVersion(@NotNull String key) {
        Object stored = get(key);
        if (!(stored instanceof Integer) || (Integer) stored < options.getVersion()) {
            put(key, options.getVersion());
        }
    }

    public <T> T runInTransaction(@NotNull Supplier<T> body) {
        depth++;
        try {
            return body.get();
        } finally {
            if (--depth == 0 && dirty) {
                save();
            }
        }
    }

    @Override
    protected void changed() {
        dirty = true;
        if (depth == 0) {
            save();
        }
    }

    private void save() {
        dirty = false;
        ConfigFormats.save(this, path);
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
