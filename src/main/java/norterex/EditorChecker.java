package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the input of the editors registered with it.
 */
public interface EditorChecker {

    void checkEditor(@NotNull CheckableEditor editor) throws InvalidInputException;
}
