package norterex;

/**
 * The line endings a stream is translated to.
 */
public enum EolStyle {
    LF, CRLF
}
