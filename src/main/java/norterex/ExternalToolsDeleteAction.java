/*
 * Deletes the rows selected in the external tools table from the page's model and redraws the
 * table.
 */
package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the selected tools from the page's table.
 */
final class ExternalToolsDeleteAction extends SimpleAction {

    final ExternalToolsPage owner;
    @NotNull
    private final Supplier<List<Object>> selection;

    ExternalToolsDeleteAction(@NotNull ExternalToolsPage owner, @NotNull Supplier<List<Object>> selection) {
        super("Delete");
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    protected void run() {
        // The selection is read when the action runs, not when it is built; refresh then redraws
        // the table from the changed model.
        owner.getModel().removeAll(selection.get());
        owner.toolList.refresh();
    }
}
