package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The path mappings of a tree at a revision.
 */
public class PathMappings {
    private final long revision;
    private final MappingIndex index;

    public PathMappings(long revision, @NotNull MappingIndex index) {
        this.revision = revision;
        this.index = index;
    }

    public long getRevision() {
        return revision;
    }

    @NotNull
    public MappingIndex getIndex() {
        return index;
    }
}
