package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * A menu handed to those who fill it.
 */
public final class MenuContext {
    private final Menu menu;

    public MenuContext(@NotNull Menu menu) {
        this.menu = menu;
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }
}
