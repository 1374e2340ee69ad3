/*
 * Keeps one MappingEntry per path in a hash map; putting a path again replaces its earlier entry,
 * and getEntry gives null for a path never put.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The MappingEntries of a tree by path.
 */
public class MappingIndex {
    private final Map<String, MappingEntry> entries = new HashMap<>();

    public void put(@NotNull String path, @NotNull MappingEntry entry) {
        entries.put(path, entry);
    }

    @Nullable
    public MappingEntry getEntry(@NotNull String path) {
        return entries.get(path);
    }
}
