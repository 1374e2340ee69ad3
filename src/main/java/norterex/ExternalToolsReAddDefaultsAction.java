package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the default tools that are not in the page's table again, each after its predecessor
 * among the defaults.
 */
final class ExternalToolsReAddDefaultsAction extends SimpleAction {

    final ExternalToolsPage owner;

    ExternalToolsReAddDefaultsAction(@NotNull ExternalToolsPage owner, @NotNull String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    protected void run() {
        ExternalToolRegistry.filterTools(ExternalToolRegistry.defaultTools(owner.repository), owner.getModel(),
            owner.toolStore.getVariableSource());
        owner.toolList.refresh();
    }
}
