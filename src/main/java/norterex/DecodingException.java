package norterex;

import java.io.IOException;

/**
 * A content could not be decoded with its encoding.
 */
public class DecodingException extends IOException {
    public DecodingException(String message) {
        super(message);
    }
}
