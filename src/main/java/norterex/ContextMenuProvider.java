package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a context menu when it is about to show; the position is where it was asked for, if known.
 */
public interface ContextMenuProvider {
    void fillMenu(@NotNull Menu menu, @Nullable Point position);
}
