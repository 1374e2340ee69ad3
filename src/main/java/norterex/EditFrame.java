package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One directory of a tree being read or edited: its own entry, its entries (read from its Git tree
 * when first needed) and the entry entered last. Entries added pass through the frame's handlers;
 * close writes the tree again once it changed.
 */
public class EditFrame {
    protected final SvnMirror repository;
    protected final PropertyBag self;
    private final PropertyFilters walker;
    private Map<String, PropertyBag> entries;
    private PropertyBag current;
    private boolean dirty;

    protected EditFrame(@NotNull SvnMirror repository, @NotNull PropertyBag self, @Nullable PropertyFilters walker) {
        this.repository = repository;
        this.self = self;
        this.walker = walker;
    }

    @SneakyThrows
    private Map<String, PropertyBag> entries() {
        if (entries == null) {
            entries = new TreeMap<>();
            if (self.getId() != null && FileMode.TREE.equals(self.getMode())) {
                try (TreeWalk walk = new TreeWalk(repository.getRepository())) {
                    walk.addTree(self.getId());
                    while (walk.next()) {
                        entries.put(walk.getNameString(), new PropertyBag(walk.getNameString(), CachedRevision.of(walk.getObjectId(0)), walk.getFileMode(0)));
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Makes the named entry the current one, an empty one if there is none; null leaves none
     * current.
     */
    public void enter(@Nullable String name) {
        current = name == null ? null : entries().computeIfAbsent(name, key -> new PropertyBag(key, null, null));
    }

    /**
     * The current entry, or the frame's own entry when none is current.
     */
    @NotNull
    public PropertyBag getNode() {
        return current != null ? current : self;
    }

    /**
     * A frame for the current entry, which becomes a directory if it was empty.
     */
    @NotNull
    public EditFrame child() {
        if (current.getMode() == null) {
            current.setMode(FileMode.TREE);
        }
        return new EditFrame(repository, current, walker);
    }

    public void markDirty() {
        dirty = true;
    }

    public void addEntry(@NotNull PropertyBag entry) {
        entries().put(entry.getName(), walker == null ? entry : walker.apply(entry));
        dirty = true;
    }

    /**
     * The entry as the frame's handlers hand it on.
     */
    @NotNull
    public PropertyBag filter(@NotNull PropertyBag entry) {
        return walker == null ? entry : walker.apply(entry);
    }

    public void remove(@NotNull String name) {
        entries().remove(name);
        dirty = true;
    }

    /**
     * Writes the tree if it changed; a tree left without entries gets no id.
     */
    public void close() {
        if (!dirty) {
            return;
        }
        List<PropertyBag> written = new ArrayList<>();
        for (PropertyBag entry : entries().values()) {
            if (!entry.isEmpty()) {
                written.add(entry);
            }
        }
        // Git orders the entries of a tree by name, a directory's name as if it ended with '/'.
        written.sort((a, b) -> key(a).compareTo(key(b)));
        TreeFormatter formatter = new TreeFormatter();
        for (PropertyBag entry : written) {
            formatter.append(entry.getName(), entry.getMode(), entry.getId());
        }
        self.setId(written.isEmpty() ? null : CachedRevision.of(repository.insert(Constants.OBJ_TREE, formatter.toByteArray())));
        dirty = false;
    }

    private static String key(PropertyBag entry) {
        return FileMode.TREE.equals(entry.getMode()) ? entry.getName() + "/" : entry.getName();
    }

    /**
     * The id of the frame's tree, written first if it changed.
     */
    @Nullable
    public CachedRevision getId() {
        close();
        return self.getId();
    }
}
