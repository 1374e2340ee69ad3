package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The items a TableList shows.
 */
public final class TableListModel {

    @NotNull
    final TableList list;

    public TableListModel(@NotNull TableList list) {
        this.list = list;
    }

    @NotNull
    public ItemList getItems() {
        return list.items;
    }

    /**
     * The list shows these items from its next refresh on.
     */
    public void setItems(@NotNull ItemList items) {
        list.items = items;
    }
}
