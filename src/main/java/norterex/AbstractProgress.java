package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProgress implements UiProgress, ProgressReporter, Progress {

  private final SyncFlag state;
  private final Progress delegate;

  protected AbstractProgress(@NotNull Progress delegate) {
    state = new SyncFlag(false);
    this.delegate = delegate;
  }

  @Override
  public void setProgress(final long value, final long maxValue) {
    // Progress values are handed to the UI thread, while setText calls the delegate directly on
    // the caller's thread.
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
    // Clears cancellation, the flag state and the text, so the object can be reused for the next
    // operation.
    setCanceled(false);
    state.reset();
    setText(null);
  }

  @Override
  public boolean isCanceled() {
    return state.get();
  }

  @Override
  public void setCanceled(boolean state) {
    this.state.set(state);
  }
}
