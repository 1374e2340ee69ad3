package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Creates push buttons and menu items that perform an action. An '&amp;' in the action's text is
 * shown as it is; MenuItemCache adds the mnemonics.
 */
public final class Buttons {

    private Buttons() {
    }

    @NotNull
    public static Button create(@NotNull Action action, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(action.getText().replace("&", "&&"));
        button.addListener(SWT.Selection, e -> action.perform());
        return button;
    }

    @NotNull
    public static MenuItem create(@NotNull Action action, @NotNull Menu menu) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getText().replace("&", "&&"));
        item.setEnabled(action.isEnabled());
        item.addListener(SWT.Selection, e -> action.perform());
        return item;
    }
}
