package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog over a parent shell: a header, a message, the area a subclass creates, and the OK and
 * Cancel buttons. OK captures the selection and closes it; open runs its job after that.
 */
public abstract class Dialog {
    /**
     * The controls that take input, in order; the first gets the focus.
     */
    protected final List<Control> inputs = new ArrayList<>();
    private final Shell shell;
    private final Composite buttonBar;
    private final Button okButton;
    private boolean accepted;

    protected Dialog(int style, @NotNull String id, @NotNull String header, @NotNull String message,
            @Nullable Image image, @NotNull ParentShell parent) {
        shell = new Shell(parent.getShell(), style | SWT.APPLICATION_MODAL);
        shell.setData(id);
        shell.setImage(image);
        shell.setLayout(new GridLayout());
        new Label(shell, SWT.NONE).setText(header);
        new Label(shell, SWT.WRAP).setText(message);
        buttonBar = new Composite(shell, SWT.NONE);
        buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        buttonBar.setLayout(new GridLayout(2, true));
        okButton = createButton("OK");
        okButton.addListener(SWT.Selection, e -> {
            captureSelection();
            shell.close();
        });
        createButton("Cancel").addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(okButton);
        shell.addListener(SWT.Dispose, e -> onClose());
    }

    @NotNull
    protected abstract Control createDialogArea(@NotNull Composite parent);

    public void setTitle(@NotNull String title) {
        shell.setText(title);
    }

    @NotNull
    public Button getOkButton() {
        return okButton;
    }

    /**
     * Opens the dialog and waits until it is closed; the job runs if OK closed it.
     */
    public void open(@NotNull Job job) {
        Display display = shell.getDisplay();
        show();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (accepted) {
            job.run();
        }
    }

    /**
     * Opens the dialog and returns at once.
     */
    public void show() {
        Control area = createDialogArea(shell);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        area.moveAbove(buttonBar);
        onShellCreated(shell);
        shell.pack();
        shell.open();
        // Opening dispatches events, so the dialog may already be closed here.
        if (!inputs.isEmpty() && !shell.isDisposed()) {
            inputs.get(0).setFocus();
        }
    }

    public void bringToFront() {
        shell.setActive();
    }

    /**
     * Runs when OK is pressed, before the dialog closes.
     */
    protected void captureSelection() {
        accepted = true;
    }

    protected void onShellCreated(@NotNull Shell shell) {
    }

    protected void onClose() {
    }

    private Button createButton(String text) {
        Button button = new Button(buttonBar, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }
}
