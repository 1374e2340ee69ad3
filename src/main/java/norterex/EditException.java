package norterex;

/**
 * An edit of a tree could not be applied.
 */
public class EditException extends ConfigException {
    private ErrorCode errorCode;

    public EditException(String message) {
        super(message);
    }

    public EditException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public EditException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null when no code tells what failed.
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
