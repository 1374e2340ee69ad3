/*
 * Shows each collector's toString as a row of a bordered, scrolling SWT list and calls the
 * listener's dialogClosed from onClose. The dialog's id, title and shell come from the context.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog that lists what the given collectors hold, one row each, and tells its listener when
 * it closes.
 */
public class CollectorDialog extends Dialog {
    protected final DialogContext context;
    private final List collectors;
    private final DialogListener listener;

    protected CollectorDialog(@NotNull DialogContext context, @NotNull List collectors, @NotNull DialogListener listener) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, context.id, context.title, "", null, context.shell);
        this.context = context;
        this.collectors = collectors;
        this.listener = listener;
        setTitle(context.title);
    }

    @Override
    protected @NotNull Control createDialogArea(@NotNull Composite parent) {
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
        for (Object collector : collectors) {
            // String.valueOf prints "null" for a null entry instead of throwing.
            list.add(String.valueOf(collector));
        }
        // The list joins the inputs list inherited from Dialog.
        inputs.add(list);
        return list;
    }

    @Override
    protected void onClose() {
        listener.dialogClosed();
    }
}
