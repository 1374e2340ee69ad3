package norterex;

/**
 * The diff view's preferences, which the model keeps and hands to the data it builds.
 */
public final class DiffPreferences {
}
