package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The items of a list editor: a copy of the list it is given, changed in place by the editor.
 */
public final class ItemList extends ArrayList<Object> {

    public ItemList(@NotNull Collection<?> items) {
        super(items);
    }
}
