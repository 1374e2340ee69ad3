package norterex;

/**
 * The operation is not available on this object, e.g. editing a read-only config.
 */
public class NotSupportedException extends UnsupportedOperationException {
}
