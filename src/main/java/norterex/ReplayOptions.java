package norterex;

/**
 * The options an ExtendedEditSink replays a revision with.
 */
public final class ReplayOptions {
}
