package norterex;

/**
 * A config failure where no checked exception can be thrown.
 */
public class UncheckedConfigException extends RuntimeException {
    public UncheckedConfigException(Throwable cause) {
        super(cause);
    }
}
