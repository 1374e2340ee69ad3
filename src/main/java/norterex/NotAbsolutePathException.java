package norterex;

/**
 * A path that had to be absolute was relative.
 */
public class NotAbsolutePathException extends IllegalArgumentException {
    public NotAbsolutePathException(String path) {
        super("Not an absolute path: " + path);
    }
}
