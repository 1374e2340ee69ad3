/*
 * A sheet dialog that offers one combo of revisions, labelled "Commit", with its OK button
 * relabelled "Invoke".
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SelectSingleCommitDialog extends Dialog {
    private final List commits;
    private Combo commitCombo;
    private Revision selected;

    public SelectSingleCommitDialog(
            @NotNull List commits,
            @NotNull ParentShell parentShell) {
        super(SWT.SHEET | SWT.DIALOG_TRIM,
                "sgBranchBrowserToolSelectSingleCommitName",
                "Select which ref or commit to use",
                "Select the ref or commit which should be passed to the external tool.",
                null,
                parentShell);

        this.commits = commits;

        setTitle("Select Commit");

        getOkButton().setText("Invoke");
    }

    @Override
    protected @NotNull Control createDialogArea(@NotNull Composite parent) {
        Composite dialogArea = Layouts.createComposite(parent);

        // The combo is created and filled here rather than in the constructor, and registering it
        // with inputs ties it to the dialog's input handling.
        commitCombo = new SingleCommitCombo(this, "Commit", dialogArea);
        commitCombo.setItems(commits);
        commitCombo.register(inputs);

        Grids dialogAreaLayout = Grids.of(dialogArea);
        dialogAreaLayout.addFilled(commitCombo.getControl());

        return dialogArea;
    }

    @Override
    protected void captureSelection() {
        // The selection is copied before super.captureSelection runs, so getSelected returns null
        // until this method has been called.
        selected = (Revision) commitCombo.getSelection();
        super.captureSelection();
    }

    public @NotNull Revision getSelected() {
        return this.selected;
    }
}
