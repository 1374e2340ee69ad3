package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the list of refs; it writes its own text.
 */
public abstract class BranchNode {
    public abstract void appendTo(@NotNull Printer printer, @NotNull StyledWriter writer, @NotNull RenderContext context);
}
