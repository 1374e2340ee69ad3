/*
 * Names the stages of a detached clone, from not started through checkout, fetch and join to
 * finished, each tied to a short label that toString returns and fromLabel maps back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum CloneState {
    NOT_STARTED("notStarted"),
    DETACHED_CHECKOUT("checkout"),
    DETACHED_FETCH("fetch"),
    DETACHED_JOIN("join"),
    FINISHED("finished");

    /**
     * Linear scan over values(); an unknown label or a null argument gives null.
     */
    @Nullable
    public static CloneState fromLabel(String s) {
        for (CloneState state : values())
            if (state.label.equals(s))
                return state;
        return null;
    }

    private final String label;

    CloneState(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
