package norterex;

/**
 * The kind of node whose properties a property store holds.
 */
public enum PropertyTarget {
    FILE,
    DIRECTORY
}
