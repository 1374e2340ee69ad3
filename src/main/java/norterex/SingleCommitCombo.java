/*
 * A combo for the single-commit dialog that shows each item by its revision's display label; the
 * Object overload casts, so every item must be a Revision.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class SingleCommitCombo extends Combo {
    final SelectSingleCommitDialog dialog;

    SingleCommitCombo(SelectSingleCommitDialog dialog, String label,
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
