/*
 * A dialog action that exchanges the item lists and current selections of the From and To combos,
 * then lays the area out again.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

class SwapAction extends Action {

    final Composite parent;
    final SelectTwoCommitsDialog dialog;

    SwapAction(SelectTwoCommitsDialog dialog, String label, Composite parent) {
        super(label);
        this.dialog = dialog;
        this.parent = parent;
    }

    @Override
    protected void perform() {
        // Both item lists are copied and both selections read before either combo changes;
        // otherwise refilling fromCombo first would lose its original items and selection.
        List fromRevs = new ArrayList(dialog.fromCombo.getItems());
        Revision fromSelected = (Revision) dialog.fromCombo.getSelection();

        List toRevs = new ArrayList(dialog.toCombo.getItems());
        Revision toSelected = (Revision) dialog.toCombo.getSelection();

        dialog.fromCombo.setItems(toRevs);
        dialog.fromCombo.select(toSelected);

        dialog.toCombo.setItems(fromRevs);
        dialog.toCombo.select(fromSelected);

        parent.layout();
    }
}
