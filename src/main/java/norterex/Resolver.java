/*
 * Builds one value map from the installation variables and the selection, fills in any dialog
 * parameters the command uses, and resolves the command line from that map. It then asks for
 * confirmation and starts the process, optionally blocking until it exits. Each dialog and message
 * box runs on the shell's display thread through syncExec, which blocks the calling thread until
 * it closes. showError is the reporting path for the IOException that start throws.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts tools: fills the ${...} parameters, asks for the dialog ones and for the confirmation
 * over the shell (on its display's thread), starts the process in the repository root and waits
 * for it where the tool says so. Without a shell there is nobody to ask: dialog parameters stay
 * unknown and a tool that needs confirmation does not start.
 */
public class Resolver {
    private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

    /**
     * values holds the selection's parameters by name; variables adds the installation ones. Null
     * when the user cancelled a dialog or did not confirm.
     */
    @Nullable
    public Process start(@NotNull ExternalFileAction tool, @NotNull Map<String, String> values,
            @NotNull ToolVariableSource variables, @Nullable ParentShell shell) throws IOException {
        // Selection values are put after installation variables, so where both give a name, the
        // selection's value wins.
        Map<String, String> all = new HashMap<>(variables.getVariables());
        all.putAll(values);
        Set<String> used = tool.getFileStarter().getVariables();
        for (CommandParameter parameter : (Set<CommandParameter>) ExternalFileAction.getDialogTargets()) {
            // A parameter is asked for only when the command uses its placeholder and no value for
            // its name is known yet; e.g. when values already hold it, no dialog opens.
            if (shell != null && used.contains(parameter.getPlaceholder()) && !all.containsKey(parameter.getName())) {
                String answer = ask(parameter, shell.getShell());
                if (answer == null) {
                    return null;
                }
                all.put(parameter.getName(), answer);
            }
        }
        // Resolving comes after the dialogs so that their answers fill their placeholders.
        String[] command = tool.getFileStarter().resolve(all::get);
        if (tool.isRequiresConfirmation()) {
            String message = tool.getConfirmationMessage();
            // The tool's own message is filled from the same map as the command; without one a
            // generic question is used.
            message = message != null ? FileStarter.fill(message, all::get) : "Do you want to invoke '" + tool.getName() + "'?";
            if (shell == null || !confirm(tool.getName(), message, shell.getShell())) {
                LOG.info("not confirmed: " + message);
                return null;
            }
        }
        // inheritIO gives the child this process's standard input, output and error.
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        String root = all.get(ExternalFileAction.REPOSITORY_ROOT_PATH.getName());
        // Without a repository root value, the process starts in this process's current directory.
        if (root != null) {
            builder.directory(new File(root));
        }
        Process process = builder.start();
        if (tool.isWaitUntilFinished()) {
            int exitCode = waitFor(process);
            // The process has already run here; a nonzero code only reaches the caller as an
            // IOException, which showError can report.
            if (exitCode != 0) {
                throw new IOException(tool.getName() + " exited with code " + exitCode);
            }
        }
        return process;
    }

    public void showError(@NotNull ExternalFileAction tool, @NotNull IOException e, @Nullable ParentShell shell) {
        LOG.warn("Failed to invoke " + tool.getName() + ": " + e.getMessage());
        if (shell != null) {
            shell.getShell().getDisplay().syncExec(() -> {
                MessageBox box = new MessageBox(shell.getShell(), SWT.ICON_ERROR | SWT.OK);
                box.setText(tool.getName());
                box.setMessage(e.getMessage());
                box.open();
            });
        }
    }

    @Nullable
    private static String ask(@NotNull CommandParameter parameter, @NotNull Shell shell) {
        // The one-element array carries the dialog's result out of the syncExec lambda; a
        // cancelled dialog yields null, which makes start return null.
        String[] answer = new String[1];
        shell.getDisplay().syncExec(() -> {
            // DIR_SELECT gets a directory dialog; any other target gets a file dialog, in save
            // style only for FILE_SAVE.
            if (parameter == ExternalFileAction.DIR_SELECT) {
                DirectoryDialog dialog = new DirectoryDialog(shell);
                dialog.setText(parameter.getLabel());
                answer[0] = dialog.open();
            } else {
                FileDialog dialog = new FileDialog(shell, parameter == ExternalFileAction.FILE_SAVE ? SWT.SAVE : SWT.OPEN);
                dialog.setText(parameter.getLabel());
                answer[0] = dialog.open();
            }
        });
        return answer[0];
    }

    private static boolean confirm(@NotNull String title, @NotNull String message, @NotNull Shell shell) {
        int[] answer = new int[1];
        shell.getDisplay().syncExec(() -> {
            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText(title);
            box.setMessage(message);
            answer[0] = box.open();
        });
        // Any answer but YES, such as NO, counts as not confirmed.
        return answer[0] == SWT.YES;
    }

    /**
     * On the display thread the display keeps handling events while the process runs.
     */
    private static int waitFor(@NotNull Process process) {
        // getCurrent is non-null only on a display's own thread; elsewhere the loop is skipped and
        // join simply blocks.
        Display display = Display.getCurrent();
        if (display != null) {
            // Waking the display makes sleep return once the process exits, so the loop sees
            // isAlive turn false.
            process.onExit().thenRun(() -> {
                if (!display.isDisposed()) {
                    display.wake();
                }
            });
            while (process.isAlive()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        // After the loop the process has exited, so join returns at once.
        return process.onExit().join().exitValue();
    }
}
