package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adds the items of one menu: actions, enabled as far as a task allows, and plain disabled texts;
 * finish gives the actions their mnemonics.
 */
public final class MenuBuilderNode {
    private final Menu menu;
    private final MenuItemCache cache = MenuItemCache.create();
    private boolean empty = true;

    MenuBuilderNode(@NotNull Menu menu) {
        this.menu = menu;
    }

    public void add(@NotNull Action action) {
        MenuItem item = Buttons.create(action, menu);
        cache.add(item);
        empty = false;
    }

    public void addText(@NotNull String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(false);
        empty = false;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void finish() {
        cache.commit();
    }
}
