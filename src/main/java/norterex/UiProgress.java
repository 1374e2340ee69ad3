package norterex;

/**
 * A progress shown in the user interface; its values reach the UI thread whichever thread sets
 * them.
 */
public interface UiProgress extends Progress {
}
