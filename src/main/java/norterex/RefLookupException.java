package norterex;

/**
 * A ref, an object id or a revision expression could not be looked up.
 */
public class RefLookupException extends RepoException {
    public RefLookupException(String message) {
        super(message);
    }

    public RefLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
