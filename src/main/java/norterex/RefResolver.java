package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the Git ref under which a branch of a layout is kept at a revision.
 */
public interface RefResolver {
    @NotNull
    RefName resolve(@NotNull BranchLayout layout, @NotNull BranchSpec branch, long revision);
}
