package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file a tool source names, in its target's repository.
 */
public final class ToolReferenceImpl extends FileToolReference {
    public ToolReferenceImpl(@NotNull ToolSource.Target target, @NotNull RelativePath key) {
        super(target.getDiffSettings(), key);
    }
}
