package norterex;

/**
 * The editor in which a ValueEditor adds or edits a value.
 */
public interface EditorContext {
}
