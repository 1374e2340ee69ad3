package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Input that a dialog's checks refuse; the message says why.
 */
public class InvalidInputException extends Exception {

    public InvalidInputException(@NotNull String message) {
        super(message);
    }
}
