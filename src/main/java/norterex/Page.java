package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of settings that a dialog hosts.
 */
public interface Page {

    String getTitle();

    @NotNull
    Control createControl(@NotNull Composite parent);

    /**
     * Hands the page the mnemonics of its dialog, after createControl.
     */
    void setMnemonics(@NotNull MenuItemCache mnemonics);

    /**
     * The values the page edits.
     */
    Object getModel();
}
