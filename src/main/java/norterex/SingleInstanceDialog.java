/*
 * Reuses an open dialog per context id: open asserts the UI thread, then looks up the id in a
 * static map and brings an existing dialog to the front, or shows a new one. A dialog enters the
 * map when its shell is created and leaves it on close, so a later open for the same id creates a
 * fresh dialog.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class SingleInstanceDialog
  extends CollectorDialog {

  // open dialogs by context id, so a second request brings the existing dialog to front
  private static final Map openDialogs = new HashMap();

  public static void open(final DialogContext context, final List collectors, final DialogListener listener) {
    Ui.assertUiThread();
    final SingleInstanceDialog dialog = (SingleInstanceDialog)openDialogs.get(context.id);
    if (dialog != null) {
      dialog.bringToFront();
    } else {
      // The new dialog is added to the map only once its shell exists, in onShellCreated.
      new SingleInstanceDialog(context, collectors, listener).show();
    }
  }

  private SingleInstanceDialog(
    final DialogContext context,
    final List collectors,
    final DialogListener listener) {
    super(context, collectors, listener);
  }

  @Override
  protected void onShellCreated(@NotNull final Shell shell) {
    super.onShellCreated(shell);

    openDialogs.put(context.id, this);
  }

  @Override
  protected void onClose() {
    super.onClose();

    openDialogs.remove(context.id);
  }
}
