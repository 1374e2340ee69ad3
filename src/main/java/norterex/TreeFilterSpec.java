package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The root frame of a source tree whose entries, and those of its subtrees, pass through the
 * walker's handlers as they are added.
 */
public class TreeFilterSpec extends EditFrame {
    public TreeFilterSpec(@NotNull EditFrame source, @NotNull PropertyFilters walker, @NotNull String path, boolean recursive) {
        super(source.repository, source.self, walker);
    }
}
