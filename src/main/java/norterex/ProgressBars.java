package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Creates {@link ProgressBar}s over SWT's progress bar, which counts in int: long values are scaled
 * to a fixed number of steps.
 */
public final class ProgressBars {
    private static final int STEPS = 1000;

    private ProgressBars() {
    }

    @NotNull
    public static ProgressBar create(@NotNull Composite parent) {
        org.eclipse.swt.widgets.ProgressBar bar = new org.eclipse.swt.widgets.ProgressBar(parent, SWT.HORIZONTAL);
        bar.setMaximum(STEPS);
        return new ProgressBar() {
            @Override
            public void updateProgress(long value, long maxValue) {
                bar.setSelection(maxValue == 0 ? 0 : (int)(value * STEPS / maxValue));
            }

            @Override
            public void initProgress(long value, long maxValue) {
                updateProgress(value, maxValue);
            }

            @Override
            public Control getControl() {
                return bar;
            }
        };
    }
}
