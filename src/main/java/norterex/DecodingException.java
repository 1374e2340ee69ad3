package norterex;

/**
 * A content could not be decoded with its encoding.
 */
public class DecodingException extends java.io.IOException {
    public DecodingException(String message) {
        super(message);
    }
}
