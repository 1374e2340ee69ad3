package norterex;

/**
 * A configuration file or one of its values is not in the expected format.
 */
public class ConfigFormatException extends ConfigException {
    public ConfigFormatException(String message) {
        super(message);
    }

    public ConfigFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
