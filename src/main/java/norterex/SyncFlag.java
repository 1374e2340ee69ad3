package norterex;

/**
 * A flag that can be read and set from any thread; reset gives it its initial value again.
 */
public final class SyncFlag {
    private final boolean initial;
    private volatile boolean value;

    public SyncFlag(boolean initial) {
        this.initial = initial;
        this.value = initial;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    public void reset() {
        value = initial;
    }
}
