package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How one path of a tree maps to Subversion: the source path and revision it comes from, or none
 * when it is excluded or detached from any source.
 */
public class MappingEntry {
    private final String sourcePath;
    private final long revision;
    private final boolean excluded;
    private final boolean detached;

    public MappingEntry(@Nullable String sourcePath, long revision, boolean excluded, boolean detached) {
        this.sourcePath = sourcePath;
        this.revision = revision;
        this.excluded = excluded;
        this.detached = detached;
    }

    @Nullable
    public String getSourcePath() {
        return sourcePath;
    }

    public long getRevision() {
        return revision;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isDetached() {
        return detached;
    }
}
