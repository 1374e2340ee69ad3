/*
 * A combo for the two-commit dialog that shows each item by its revision's display label; the
 * Object overload casts, so every item given to it must be a Revision.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CommitCombo extends Combo {
    final SelectTwoCommitsDialog dialog;

    CommitCombo(SelectTwoCommitsDialog dialog, String label,
            Composite parent) {
        super(label, parent);
        this.dialog = dialog;
    }

    protected @NotNull String getLabel(@NotNull Revision revision) {
        return revision.getDisplayLabel();
    }

    @Override
    protected @NotNull String getLabel(@NotNull Object object) {
        return getLabel((Revision) object);
    }
}
