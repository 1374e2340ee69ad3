package norterex;

/**
 * A path pattern could not be parsed.
 */
public class PatternException extends Exception {
    public PatternException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
