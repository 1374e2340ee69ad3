package norterex;

/**
 * A state the code rules out was met.
 */
public class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
    }

    public UnexpectedStateException(Throwable cause) {
        super(cause);
    }
}
