package norterex;

/**
 * An object that a read needs is not in the repository, for example a blob a partial clone has
 * not fetched.
 */
public class MissingEntryException extends RepoException {
    public MissingEntryException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
