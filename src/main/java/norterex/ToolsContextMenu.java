/*
 * Base for context menus that list external tools. fillMenu wraps the menu and the shared
 * ToolContext in an ItemHandler, lets the subclass add entries through addToolItems, and adds a
 * "No items" text when nothing was added before finishing the node. Subclasses can call addItems
 * to add one action per registered tool, in registry order, built by their createEntry.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract context menu that renders external tool actions.
 */
public abstract class ToolsContextMenu implements ContextMenuProvider {

	private final ToolContext tools;
	private final ExternalToolRegistry toolsConfig;

	@Nullable
	protected abstract Action createEntry(@NotNull ExternalFileAction tool);

	protected abstract void addToolItems(@NotNull ItemHandler itemHandler, @Nullable Point point);

	protected ToolsContextMenu(@NotNull ToolContext tools, @NotNull ExternalToolRegistry toolsConfig) {
		if (tools == null) {
			reportNullArgument(0);
		}
		if (toolsConfig == null) {
			reportNullArgument(1);
		}
		this.tools = tools;
		this.toolsConfig = toolsConfig;
	}

	@Override
	public void fillMenu(@NotNull Menu menu, @Nullable Point position) {
		if (menu == null) {
			reportNullArgument(2);
		}
		ItemHandler itemHandler = new ItemHandler(menu, tools);
		addToolItems(itemHandler, position);
		MenuBuilderNode menuNode = itemHandler.getNode();
		if (menuNode.isEmpty()) {
			menuNode.addText("No items");
		}
		// finish runs after the placeholder text, so an empty menu still shows it.
		menuNode.finish();
	}

	protected final void addItems(@NotNull ItemHandler menuItems) {
		if (menuItems == null) {
			reportNullArgument(3);
		}
		for (ExternalFileAction tool : (List<ExternalFileAction>) toolsConfig.getTools()) {
			Action action = createEntry(tool);
			// Tools for which createEntry returns null, or whose action is not visible in this
			// context, are left out.
			if (action != null && action.isVisibleInContext()) {
				menuItems.getNode().add(action);
			}
		}
	}

	/**
	 * Only code 1 reports position "1"; every other code reports "0", which is the first parameter
	 * of fillMenu and addItems.
	 */
	private static void reportNullArgument(int i) {
		String msg = "Argument %s for @NotNull parameter must not be null";
		Object[] args = new Object[1];
		switch (i) {
			case 1:
				args[0] = "1";
				break;
			default:
				args[0] = "0";
				break;
		}
		throw new IllegalArgumentException(String.format(msg, args));
	}
}
