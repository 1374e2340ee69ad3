package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field of a form: a label, the input control and maybe a button beside it. An EditorChecker
 * checks its input.
 */
public interface CheckableEditor {

    @Nullable
    Control getLabelControl();

    @NotNull
    Control getControl();

    @Nullable
    default Control getButton() {
        return null;
    }

    /**
     * Adds the label, or a labelled input such as a checkbox, and the button to the mnemonics.
     */
    default void addTo(@NotNull MenuItemCache mnemonics) {
        mnemonics.add(getLabelControl() != null ? getLabelControl() : getControl());
        if (getButton() != null) {
            mnemonics.add(getButton());
        }
    }
}
