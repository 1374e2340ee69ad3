/*
 * Lets subclasses supply only run, because perform calls it directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action whose work is run.
 */
public abstract class SimpleAction extends Action {

    protected SimpleAction(@NotNull String text) {
        super(text);
    }

    protected abstract void run();

    @Override
    protected void perform() {
        run();
    }
}
