package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Adds and edits the values of a list editor, usually in a dialog.
 */
public interface ValueEditor {

    /**
     * Changes the value in place; the listener runs once it has changed.
     */
    void editValue(Object value, EditorContext editor, Runnable listener);

    /**
     * Creates a value, starting from the given one if not null; the listener gets the new value.
     */
    void addValue(EditorContext editor, @Nullable Object value, Consumer listener);
}
