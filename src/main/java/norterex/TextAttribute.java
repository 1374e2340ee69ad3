package norterex;

/**
 * The text attribute of a path: set, unset (-text) or text=auto.
 */
public enum TextAttribute {
    TRUE, FALSE, AUTO
}
