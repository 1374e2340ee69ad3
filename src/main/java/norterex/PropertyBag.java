package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a tree being read or edited: its name, object id and mode, and the Subversion
 * properties set on it during the edit. An entry without an id is empty and is not written.
 */
public class PropertyBag {
    private String name;
    private CachedRevision id;
    private FileMode mode;
    private final Map properties = new HashMap();

    public PropertyBag(@NotNull String name, @Nullable CachedRevision id, @Nullable FileMode mode) {
        this.name = name;
        this.id = id;
        this.mode = mode;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public CachedRevision getId() {
        return id;
    }

    public void setId(@Nullable CachedRevision id) {
        this.id = id;
    }

    @Nullable
    public FileMode getMode() {
        return mode;
    }

    public void setMode(@Nullable FileMode mode) {
        this.mode = mode;
    }

    /**
     * The properties by name; a null value stands for a deleted property.
     */
    @NotNull
    public Map getProperties() {
        return properties;
    }

    public boolean isEmpty() {
        return id == null;
    }

    public boolean isMissing() {
        return isEmpty();
    }

    @Nullable
    public CachedRevision getObjectId() {
        return id;
    }

    /**
     * Null for an entry without a mode.
     */
    @Nullable
    public EntryType getType() {
        return mode == null ? null : EntryType.of(mode);
    }
}
