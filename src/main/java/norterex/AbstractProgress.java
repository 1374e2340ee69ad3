/*
 * Wraps a Progress delegate and adds a cancellation flag that callers can set, query and reset.
 * Progress values reach the delegate through UiThread.asyncExecFor, while text goes to the
 * delegate directly on the calling thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProgress implements UiProgress, ProgressReporter, Progress {

  private final SyncFlag canceled;
  private final Progress delegate;

  protected AbstractProgress(@NotNull Progress delegate) {
    canceled = new SyncFlag(false);
    this.delegate = delegate;
  }

  @Override
  public void setProgress(final long value, final long maxValue) {
    // The value and maxValue captured here are final copies, so a later call cannot change what
    // this queued update sends.
    UiThread.asyncExecFor(new Runnable() {
      @Override
      public void run() {
        delegate.setProgress(value, maxValue);
      }
    }, this);
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }

  @Override
  public void reset() {
    // Clears cancellation, the flag's initial value and the text, so the object can be reused for
    // the next operation.
    setCanceled(false);
    canceled.reset();
    setText(null);
  }

  @Override
  public boolean isCanceled() {
    return canceled.get();
  }

  @Override
  public void setCanceled(boolean canceled) {
    this.canceled.set(canceled);
  }
}
