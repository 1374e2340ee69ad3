package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The editors of a dialog with the checker of each, checked in the order they were registered.
 */
public final class CheckingEditorRegistry {

    private final Map<CheckableEditor, EditorChecker> checkers = new LinkedHashMap<>();

    public void registerCheckingEditor(@NotNull CheckableEditor editor, @NotNull EditorChecker checker) {
        checkers.put(editor, checker);
    }

    /**
     * Throws the first refusal.
     */
    public void check() throws InvalidInputException {
        for (Map.Entry<CheckableEditor, EditorChecker> entry : checkers.entrySet()) {
            entry.getValue().checkEditor(entry.getKey());
        }
    }
}
