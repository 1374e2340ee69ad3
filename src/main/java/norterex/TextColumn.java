package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column of a TableList; getText gives each item's cell text.
 */
public abstract class TextColumn {

    @NotNull
    final String title;

    protected TextColumn(@NotNull String title) {
        this.title = title;
    }

    public abstract String getText(@NotNull Object object);
}
