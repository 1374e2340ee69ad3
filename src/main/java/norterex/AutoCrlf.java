package norterex;

/**
 * The values of core.autocrlf.
 */
public enum AutoCrlf {
    TRUE, FALSE, INPUT
}
