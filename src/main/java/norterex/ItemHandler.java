package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Puts the offered actions into a menu; the tasks among them will run through the context's
 * scheduler.
 */
public final class ItemHandler implements ItemConsumer {
    private final MenuBuilderNode node;
    private final ToolContext context;

    public ItemHandler(@NotNull Menu menu, @NotNull ToolContext context) {
        this.node = new MenuBuilderNode(menu);
        this.context = context;
    }

    @Override
    public void add(@NotNull Action action) {
        if (action instanceof Task) {
            ((Task)action).scheduler = context.getScheduler();
        }
        node.add(action);
    }

    @NotNull
    public MenuBuilderNode getNode() {
        return node;
    }
}
