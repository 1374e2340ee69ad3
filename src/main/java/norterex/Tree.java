package norterex;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A Git tree as an entry of its parent, as TreeResolver finds it for a ref; once loaded, its
 * entries by name, subtrees as Trees of their own.
 */
public class Tree extends PropertyBag implements Iterable<PropertyBag> {
    private final Map<String, PropertyBag> entries = new TreeMap<>();

    public Tree() {
        super("", null, FileMode.TREE);
    }

    private Tree(@NotNull String name, @NotNull CachedRevision id) {
        super(name, id, FileMode.TREE);
    }

    /**
     * Reads the Git tree into this one; its subtrees are read too only when recursive.
     */
    public void load(@NotNull SvnMirror repository, @NotNull CachedRevision treeId, boolean recursive) throws ConfigException {
        setId(treeId);
        entries.clear();
        try (TreeWalk walk = new TreeWalk(repository.getRepository())) {
            walk.addTree(treeId);
            while (walk.next()) {
                CachedRevision id = CachedRevision.of(walk.getObjectId(0));
                PropertyBag entry = walk.isSubtree() ? new Tree(walk.getNameString(), id) : new PropertyBag(walk.getNameString(), id, walk.getFileMode(0));
                if (recursive && entry instanceof Tree) {
                    ((Tree) entry).load(repository, id, true);
                }
                entries.put(entry.getName(), entry);
            }
        } catch (IOException e) {
            throw ConfigException.wrap(e);
        }
    }

    /**
     * Adds a missing entry of the name unless the tree has an entry of that name.
     */
    public void addPath(@NotNull String name) {
        entries.putIfAbsent(name, new PropertyBag(name, null, null));
    }

    public int size() {
        return entries.size();
    }

    /**
     * The entries in the order of their names.
     */
    @Override
    @NotNull
    public Iterator<PropertyBag> iterator() {
        return entries.values().iterator();
    }
}
