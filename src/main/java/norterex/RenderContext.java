package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * How rows write dates and other values.
 */
public final class RenderContext {
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @NotNull
    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
