/*
 * Reads entry modes from a JGit repository's trees and finds the LFS filter that .gitattributes
 * assign to a path. getFileMode walks one tree for a single path. getLfsAttributes picks where
 * attribute files are read from: the working tree on disk, the blobs staged in the index, or the
 * tree of HEAD or of the current branch's remote-tracking branch. It then asks GitAttributes for
 * the path's filter.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads file modes from a repository's trees, and .gitattributes from its sources.
 */
public final class TreeReader {
    @NotNull
    private final Repository repository;

    public TreeReader(@NotNull Repository repository) {
        this.repository = repository;
    }

    /**
     * Null when the tree has no such path.
     */
    @Nullable
    public FileMode getFileMode(@NotNull RelativePath path, @NotNull RevisionTree tree) throws GitException {
        // TreeWalk.forPath returns null when no entry matches, and that null becomes the result;
        // try-with-resources skips closing a null resource.
        try (TreeWalk walk = TreeWalk.forPath(repository, path.toString(), tree.getId())) {
            return walk != null ? walk.getFileMode(0) : null;
        } catch (IOException e) {
            throw new GitException("Can't read '" + path + "' in tree " + tree.getId().name(), e);
        }
    }

    /**
     * The LFS attributes that the source's .gitattributes give the path; null when they set no
     * filter, or the source (e.g. an upstream) is missing.
     */
    @Nullable
    public static LfsAttributes getLfsAttributes(@NotNull RelativePath path, @NotNull AttributeSource source,
            @NotNull RepositoryContext context) throws IOException {
        Repository repository = context.getRepository();
        GitAttributes attributes;
        if (source == AttributeSource.WORKING_TREE) {
            attributes = GitAttributes.load(context.getRootPath(), path, false);
        } else if (source == AttributeSource.INDEX) {
            DirCache index = repository.readDirCache();
            // Attribute files are looked up by name in the index and read from the blob each entry
            // points to; a name that is not staged yields null.
            attributes = GitAttributes.read(name -> {
                DirCacheEntry entry = index.getEntry(name);
                return entry != null ? repository.open(entry.getObjectId()).getBytes() : null;
            }, path, false);
        } else {
            // Any other source uses the current branch's remote-tracking branch; when getBranch is
            // null or no tracking branch is configured, revision stays null and the method returns
            // null.
            String revision = source == AttributeSource.HEAD ? "HEAD"
                    : repository.getBranch() != null ? new BranchConfig(repository.getConfig(), repository.getBranch()).getRemoteTrackingBranch() : null;
            ObjectId tree = revision != null ? repository.resolve(revision + "^{tree}") : null;
            if (tree == null) {
                return null;
            }
            attributes = GitAttributes.read(name -> {
                try (TreeWalk walk = TreeWalk.forPath(repository, name, tree)) {
                    return walk != null ? repository.open(walk.getObjectId(0)).getBytes() : null;
                }
            }, path, false);
        }
        String filter = attributes.getFilter(path);
        return filter != null ? new LfsAttributes(filter) : null;
    }
}
