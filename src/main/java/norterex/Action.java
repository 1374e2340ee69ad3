package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command the user can start from a button or a menu item; perform does its work.
 */
public abstract class Action {

    @NotNull
    private String text;

    protected Action(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    protected abstract void perform();

    public boolean isEnabled() {
        return true;
    }

    /**
     * Whether a context menu shows this action; every action is shown unless it says otherwise.
     */
    public boolean isVisibleInContext() {
        return true;
    }
}
