package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Display;

/**
 * The start: {@code norterex.Main [repository-dir]} opens the main window for the Git repository
 * at or above the directory (the current one by default); the tools live in ~/.norterex.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "").toAbsolutePath();
        GitRepository.configureWindowCache();
        Path root = GitRepository.findRepositoryRoot(dir, Settings.DEFAULT);
        if (root == null) {
            System.err.println("No Git repository at or above " + dir);
            System.exit(1);
        }
        Display display = new Display();
        AppWindow window = new AppWindow(display, GitRepository.openDirectory(root, Settings.DEFAULT),
                Settings.DEFAULT.getHomeDir().toPath().resolve(".norterex"));
        window.open();
        while (!window.getShell().isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
