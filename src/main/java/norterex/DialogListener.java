package norterex;

/**
 * Hears that a dialog was closed.
 */
public interface DialogListener {
    void dialogClosed();
}
