/*
 * Keeps a menu's tool items in step with the registry. attach takes the menu from a MenuContext
 * and rebuilds, and accept does the same when the builder is used as a Consumer. rebuild removes
 * items an earlier rebuild tagged under the tool data key and hands untagged items and each new
 * tool item to MenuItemCache before a commit. getToolEntries exposes the Action entries from the
 * latest rebuild.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolsMenuBuilder implements Consumer {

	private final Set menuToolEntries;
	private final ExternalToolRegistry tools;

	/**
	 * Null until attach runs, and rebuild does nothing while it is null.
	 */
	private Menu menu;

	@Nullable
	protected abstract Action createToolEntry(@NotNull ExternalFileAction tool);

	protected abstract void onToolItem(@NotNull Action handler);

	protected ToolsMenuBuilder(@NotNull ExternalToolRegistry tools) {
		if (tools == null) {
			reportNullArgument(0);
		}
		menuToolEntries = new HashSet<>();
		this.tools = tools;
	}

	public void attach(@NotNull MenuContext menuContext) {
		if (menuContext == null) {
			reportNullArgument(1);
		}
		menu = menuContext.getMenu();
		rebuild();
	}

	public void rebuild() {
		if (menu == null) {
			return;
		}
		MenuItemCache cache = MenuItemCache.getInstance();
		int i = menu.getItemCount();
		// Walking from the last index down means disposing an item only shifts items that were
		// already visited.
		while (i-- > 0) {
			MenuItem item = menu.getItem(i);
			Object data = item.getData("syntevo.tool");
			if (data instanceof Action) {
				// onToolItem sees each old Action before its menu item is disposed.
				onToolItem((Action) data);
				item.dispose();
			} else if (data == "syntevo.tool") {
				item.dispose();
			} else {
				cache.add(item);
			}
		}
		// Holds the Action entries created by the latest rebuild.
		menuToolEntries.clear();
		boolean empty = true;
		for (ExternalFileAction tool : (List<ExternalFileAction>) tools.getTools()) {
			Action toolEntry = createToolEntry(tool);
			// Tools whose createToolEntry returns null get no item and do not count toward empty.
			if (toolEntry == null) {
				continue;
			}
			menuToolEntries.add(toolEntry);
			MenuItem item = Buttons.create(toolEntry, menu);
			if (tool.getKeystroke() != null) {
				// The text after the tab is what the menu shows of the accelerator.
				item.setText(item.getText() + "\t" + tool.getKeystroke());
				item.setAccelerator(tool.getKeystroke().getAccelerator());
			}
			item.setData("syntevo.tool", toolEntry);
			cache.add(item);
			empty = false;
		}
		cache.commit();
		if (empty) {
			// The item is tagged with the marker string so the next rebuild disposes it.
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText("<No tool configured>");
			item.setEnabled(false);
			item.setData("syntevo.tool", "syntevo.tool");
		}
	}

	public Set getToolEntries() {
		// Read-only view; its contents change with the next rebuild.
		return Collections.unmodifiableSet(menuToolEntries);
	}

	@Override
	public void accept(@NotNull Object obj) {
		attach((MenuContext) obj);
	}

	private static void reportNullArgument(int i) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	}
}
