package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input of one field that cannot be used; the message text says why.
 */
public class ControlInputException extends Exception {

    @NotNull
    private final String title;

    /**
     * The control is the field at fault and the id names the check; an empty title shows the
     * default one.
     */
    public ControlInputException(@Nullable Object control, @NotNull String id, @NotNull String title, @NotNull String messageText) {
        super(messageText);
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getMessageText() {
        return getMessage();
    }
}
