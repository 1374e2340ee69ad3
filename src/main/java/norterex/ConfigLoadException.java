package norterex;

/**
 * The user's configuration could not be loaded.
 */
public class ConfigLoadException extends ConfigException {
    public ConfigLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
