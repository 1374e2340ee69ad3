package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * A progress bar control: initProgress starts a new range, updateProgress moves within it.
 */
public interface ProgressBar {
    void updateProgress(long value, long maxValue);

    void initProgress(long value, long maxValue);

    Control getControl();
}
