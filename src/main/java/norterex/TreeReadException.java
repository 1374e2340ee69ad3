package norterex;

/**
 * A tree, or a path in it, could not be read.
 */
public class TreeReadException extends RepoException {
    public TreeReadException(String message) {
        super(message);
    }

    public TreeReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
