/*
 * A sheet dialog with From and To combos filled from two revision lists and a Swap button, its OK
 * button relabelled "Invoke". createDialogArea builds the controls and registers all three with
 * inputs. captureSelection stores both selections for SelectTwoCallback to read.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SelectTwoCommitsDialog extends Dialog {
    private final List fromCommits;
    private final List toCommits;
    /**
     * Package-visible so SwapAction can read and refill both combos.
     */
    Combo fromCombo;
    Combo toCombo;
    private Revision fromSelected;
    private Revision toSelected;

    public SelectTwoCommitsDialog(
            @NotNull List fromCommits,
            @NotNull List toCommits,
            @NotNull ParentShell parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM,
                "sgBranchBrowserToolSelectTwoCommitNames",
                "Select which refs or commits to use",
                "Select the refs or commits which should be passed to the external tool.",
                null, parent);

        this.fromCommits = fromCommits;
        this.toCommits = toCommits;

        setTitle("Select Commits");

        getOkButton().setText("Invoke");
    }

    @Override
    protected @NotNull Control createDialogArea(@NotNull Composite parent) {
        Composite dialogArea = Layouts.createComposite(parent);

        fromCombo = createCombo("From", fromCommits, dialogArea);
        toCombo = createCombo("To", toCommits, dialogArea);

        // SwapAction gets the dialog to reach both combos and the area to lay it out again after
        // swapping.
        Button swapButton = Buttons.create(
                new SwapAction(this, "Swap", dialogArea), dialogArea);

        fromCombo.register(inputs);
        toCombo.register(inputs);

        inputs.add(swapButton);

        // One GridListener is shared by both combos in the layout.
        GridListener resizeListener = new GridListener();
        Grids dialogAreaLayout = Grids.of(dialogArea);
        dialogAreaLayout.add(fromCombo.getControl(), resizeListener);
        // From sits on the first line and To on the second, with the Swap button in a new column
        // beside To.
        dialogAreaLayout.newLine();
        dialogAreaLayout.add(toCombo.getControl(), resizeListener);
        dialogAreaLayout.newColumn();
        dialogAreaLayout.add(swapButton);

        return dialogArea;
    }

    @Override
    protected void captureSelection() {
        // Both selections are copied before super.captureSelection runs, so the getters return
        // null until this method has been called.
        fromSelected = (Revision) fromCombo.getSelection();
        toSelected = (Revision) toCombo.getSelection();
        super.captureSelection();
    }

    public @NotNull Revision getFromSelected() {
        return this.fromSelected;
    }

    public @NotNull Revision getToSelected() {
        return this.toSelected;
    }

    /**
     * Both sides use CommitCombo, so every entry in revisions must be a Revision.
     */
    private Combo createCombo(String label, List revisions, Composite parent) {
        Combo combo = new CommitCombo(this, label, parent);
        combo.setItems(revisions);
        return combo;
    }
}
