package norterex;

/**
 * A part that plugs into the program, such as a content merger.
 */
public interface Extension {
}
