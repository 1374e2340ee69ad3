/*
 * Asks for a tool file, loads its tools through ExternalToolRegistry.loadTools, appends them to
 * the page's model and redraws the table; a read failure is shown in an error box.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

/**
 * Adds the tools of a file written by ExternalToolRegistry.saveTools to the page's table.
 */
final class ExternalToolsImportAction extends SimpleAction {

    final ExternalToolsPage owner;

    ExternalToolsImportAction(@NotNull ExternalToolsPage owner, @NotNull String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    protected void run() {
        final FileDialog dialog = new FileDialog(owner.parentShell.getShell(), SWT.OPEN);
        // Offers YAML files first, with a catch-all pattern as the second choice.
        dialog.setFilterExtensions(new String[] {"*.yml", "*"});
        final String file = dialog.open();
        // Null means the dialog was cancelled, so nothing is loaded.
        if (file == null) {
            return;
        }
        try {
            owner.getModel().addAll(ExternalToolRegistry.loadTools(Paths.get(file)));
            owner.toolList.refresh();
        } catch (final IOException e) {
            final MessageBox box = new MessageBox(owner.parentShell.getShell(), SWT.ICON_ERROR | SWT.OK);
            box.setText("Import");
            box.setMessage("The tools could not be read from " + file + ": " + e.getMessage());
            box.open();
        }
    }
}
