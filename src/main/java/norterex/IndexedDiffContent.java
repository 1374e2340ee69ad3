package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of the change at an index of the model's list, with the checksum of its new side as
 * it was read.
 */
public final class IndexedDiffContent implements DiffContent {
    private final int index;
    @NotNull private final Object data;
    @Nullable private final Checksum checksum;

    public IndexedDiffContent(int index, @NotNull Object data, @Nullable Checksum checksum) {
        this.index = index;
        this.data = data;
        this.checksum = checksum;
    }

    public int getIndex() {
        return index;
    }

    @Override
    @NotNull
    public Object getData() {
        return data;
    }

    @Nullable
    public Checksum getChecksum() {
        return checksum;
    }

    @Override
    public String toString() {
        return "#" + index + " " + data;
    }
}
