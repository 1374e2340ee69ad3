/*
 * Holds a single process-wide registry that gives each git directory its own ServiceSet, created
 * on first request.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The program's service sets, one per repository (by its git directory).
 */
public final class Services {
    private static final Services INSTANCE = new Services();
    private final Map<Path, ServiceSet> sets = new ConcurrentHashMap<>();

    public static @NotNull Services instance() {
        return INSTANCE;
    }

    public @NotNull ServiceSet forLayout(@NotNull RepoLayout layout) {
        // Layouts with the same git directory share the set built for the first of them.
        return sets.computeIfAbsent(layout.getGitDir(), dir -> new ServiceSet(layout));
    }
}
