package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The parent-child links between paths recorded one by one.
 */
public final class PathTree {
    private final Map<FilePath, Set<FilePath>> children = new HashMap<>();

    private PathTree() {
    }

    @NotNull
    public static PathTree create() {
        return new PathTree();
    }

    /**
     * Records the link from parent to child; true iff it is new.
     */
    public boolean connects(@NotNull FilePath parent, @NotNull FilePath child) {
        return children.computeIfAbsent(parent, p -> new HashSet<>()).add(child);
    }

    @NotNull
    public Set<FilePath> childrenOf(@NotNull FilePath parent) {
        return children.getOrDefault(parent, Collections.emptySet());
    }
}
