package norterex;

/**
 * A clone went wrong in a way that cannot be repaired, such as a background clone that does not
 * match the detached head.
 */
public class CloneRuntimeException extends RuntimeException {
    public CloneRuntimeException() {
    }

    public CloneRuntimeException(String message) {
        super(message);
    }
}
