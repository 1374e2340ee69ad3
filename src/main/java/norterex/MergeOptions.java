package norterex;

/**
 * The options a content merger is given.
 */
public interface MergeOptions {
}
