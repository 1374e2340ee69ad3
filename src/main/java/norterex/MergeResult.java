package norterex;

/**
 * What a content merger gives back.
 */
public interface MergeResult {
}
