package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The LFS-related attributes that one source's .gitattributes give a path.
 */
public final class LfsAttributes {
    @NotNull
    private final String filter;

    public LfsAttributes(@NotNull String filter) {
        this.filter = filter;
    }

    @NotNull
    public String getFilter() {
        return filter;
    }
}
