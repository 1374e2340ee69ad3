/*
 * Shows operation progress in a status-bar progress bar and can mirror it as a percentage in the
 * shell's taskbar. The bar stays hidden until the first update. reset hides it again and clears
 * the taskbar, and every method that touches the controls checks it is on the UI thread.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class StatusBarProgress implements ProgressBar {

  private final ProgressBar delegate;
  private final TaskbarProgress taskbarProgress;

  /**
   * Read once when the class loads, so changing the option affects only code that runs after a
   * restart.
   */
  private static final boolean TASKBAR_ENABLED = new TaskbarProgressOption().getValue();
  
  public StatusBarProgress(@NotNull Composite statusBar) {
    this.delegate = ProgressBars.create(statusBar);
    // A null taskbarProgress means mirroring is off, and every taskbar call below checks for it.
    this.taskbarProgress = TASKBAR_ENABLED ? TaskbarProgress.forShell(statusBar.getShell()) : null;
    
    reset();
  }

  @Override
  public void updateProgress(long value, long maxValue) {
    UiThread.checkUiThread();
    
    Check.isTrue(value >= 0);
    Check.isTrue(maxValue >= 0);
    Check.isTrue(value <= maxValue);
    if (delegate.getControl().isDisposed()) {
      return;
    }
    
    // A hidden bar is initialized with the new values before it is made visible, rather than
    // updated from its reset state of 0/1.
    if (delegate.getControl().getVisible()) {
      delegate.updateProgress(value, maxValue);
    } else {
      delegate.initProgress(value, maxValue);
      delegate.getControl().setVisible(true);
    }
    
    updateTaskbar(value, maxValue);
  }

  @Override
  public void initProgress(long value, long maxValue) {
    updateProgress(value, maxValue);
  }

  @Override
  public Control getControl() {
    return delegate.getControl();
  }

  public void reset() {
    UiThread.checkUiThread();
    
    delegate.getControl().setVisible(false);
    delegate.initProgress(0, 1);
    if (taskbarProgress != null) {
      taskbarProgress.reset();
    }
  }

  public boolean isDisposed() {
    return delegate.getControl().isDisposed();
  }

  private void updateTaskbar(long value, long maxValue) {
    if (taskbarProgress == null) {
      return;
    }
    // The preconditions allow 0/0, which shows as indeterminate on the taskbar instead of dividing
    // by zero.
    if (maxValue == 0) {
      taskbarProgress.showIndeterminate();
      return;
    }
    // Rounded to the nearest percent, for example 1/3 gives 33.33 and then 33. The clamp keeps the
    // result within 0..100.
    int percent = (int)Math.round(value * 100.0 / maxValue);
    percent = MathUtil.clamp(0, percent, 100);
    taskbarProgress.setPercent(percent);
  }
}
