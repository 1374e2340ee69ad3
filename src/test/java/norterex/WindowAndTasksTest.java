/*
 * Exercises the application window through SWT and real git. setUp builds a repository in a
 * temporary home directory with a branch, a tag and a stash, and saves three tools that run a
 * shell script appending its arguments to a file. start then opens the window on that repository,
 * so a test must rewrite the tool list before calling it. Helpers fire SWT events directly, pump
 * the display until a condition holds, and read the arguments file to see what each tool was
 * given. tearDown disposes the display, so each test starts with a fresh one.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start, running tools, tasks and progress, stash entries.
 */
class WindowAndTasksTest {
    /**
     * JUnit's temporary directory, which is also made the home directory and holds the settings
     * directory, the script and the arguments file.
     */
    @TempDir
    Path tmp;
    /**
     * Working directory of every git call; the window and the collector open this repository.
     */
    Path repo;
    /**
     * The tool script appends one line here per run, so the number of lines counts finished tool
     * runs.
     */
    Path args;
    /**
     * Stays null when start is not called, which tearDown checks before disposing.
     */
    Display display;
    AppWindow window;
    ExternalToolRegistry registry;

    @BeforeEach
    void setUp() throws Exception {
        // Anything the code under test resolves from the home directory now lands inside tmp.
        System.setProperty("user.home", tmp.toString());
        repo = Files.createDirectories(tmp.resolve("repo"));
        // The history ends with main at "first" tagged v1, feature one empty commit ahead, and a
        // stash; the window's table lists them as rows 0 to 3: feature, main, v1, stash.
        git("init", "-q", "-b", "main");
        Files.writeString(repo.resolve("a.txt"), "a\n");
        git("add", "a.txt");
        git("commit", "-q", "-m", "first");
        git("checkout", "-q", "-b", "feature");
        git("commit", "-q", "--allow-empty", "-m", "second");
        git("checkout", "-q", "main");
        git("tag", "v1");
        Files.writeString(repo.resolve("a.txt"), "b\n");
        // Pushing the stash restores a.txt to "a", so the working tree is clean and stash@{0}
        // carries the message wip.
        git("stash", "push", "-q", "-m", "wip");
        args = tmp.resolve("args.txt");
        Path script = tmp.resolve("tool.sh");
        // The script writes all of its arguments as one space-separated line, for example
        // "refs/heads/main refs/heads/feature".
        Files.writeString(script, "#!/bin/sh\necho \"$@\" >> " + args + "\n");
        script.toFile().setExecutable(true);
        Path settings = Files.createDirectories(tmp.resolve(".norterex"));
        // The order matters: the Tools menu items and registry.getTools() are indexed as repoTool
        // 0, commitTool 1, twoTool 2.
        ExternalToolRegistry.saveTools(Arrays.asList(
                tool("repoTool", script, "${repositoryRootPath}"),
                tool("commitTool", script, "${commit}"),
                tool("twoTool", script, "${commit} ${commit2}")), settings.resolve("tools.yml"));
    }

    /**
     * The registry is read from the same settings directory as the window, so both see the
     * tools.yml written before this call.
     */
    void start() throws Exception {
        display = new Display();
        Path settings = tmp.resolve(".norterex");
        window = new AppWindow(display, GitRepository.openDirectory(repo, Settings.DEFAULT), settings);
        registry = ExternalToolRegistry.create(settings, ConfigOptions.DEFAULT, Collections.emptySet());
        window.open();
    }

    @AfterEach
    void tearDown() {
        if (display != null) {
            display.dispose();
        }
    }

    // The start, from a directory below the repository's root: three menus, the refs with the
    // stash as "date: message", the status bar's progress hidden.
    @Test
    void startShowsMenusRefsAndStatusBar() throws Exception {
        // Main.main creates its display on this thread, and the checker thread looks that display
        // up by this thread.
        Thread main = Thread.currentThread();
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // A second thread is needed because Main.main does not return while its shell is open.
        Thread check = new Thread(() -> {
            Runnable inspect = () -> {
                // inspect runs through asyncExec on the UI thread, so the current display is the
                // application's display.
                Shell shell = Display.getCurrent().getShells()[0];
                Menu bar = shell.getMenuBar();
                // One string joins the texts of the menu bar, its first menu and its second menu,
                // compared as a whole below.
                seen.add(texts(bar) + texts(bar.getItem(0).getMenu()) + texts(bar.getItem(1).getMenu()));
                for (org.eclipse.swt.widgets.TableItem item : find(shell, Table.class).getItems()) {
                    seen.add(item.getText());
                }
                seen.add("progress " + find(shell, org.eclipse.swt.widgets.ProgressBar.class).getVisible());
                // Closing the only shell lets Main.main return, so the assertions run after
                // inspect has filled seen.
                shell.close();
            };
            // The display is found before its constructor ends; asyncExec fails until it has.
            while (true) {
                try {
                    // Before the display exists findDisplay yields null, and the call then throws
                    // a NullPointerException that the loop retries the same way.
                    Display.findDisplay(main).asyncExec(inspect);
                    return;
                } catch (RuntimeException e) {
                    Thread.onSpinWait();
                }
            }
        });
        // As a daemon, the polling thread cannot keep the JVM alive if the display never appears.
        check.setDaemon(true);
        check.start();
        // Passing a subdirectory checks that the repository is found from below its root.
        Main.main(new String[] {Files.createDirectories(repo.resolve("sub")).toString()});
        assertEquals("[&Repository, &Edit, &Tools][User Identity...][Preferences...]", seen.get(0));
        assertEquals(List.of("feature", "main", "v1"), seen.subList(1, 4));
        // Entry 4 is the stash row: a minute-precision date, then the stash message.
        assertTrue(seen.get(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d: On main: wip"), seen.get(4));
        assertEquals("progress false", seen.get(5));
    }

    // The Tools menu runs the repository tool; with every tool deleted it says so.
    @Test
    void toolsMenuRunsRepositoryToolUntilNoneIsLeft() throws Exception {
        start();
        // Menu bar item 2 is Tools, as the bar texts in the first test show.
        Menu tools = window.getShell().getMenuBar().getItem(2).getMenu();
        // Only the prefix is checked, so items after the three tools do not affect the assertion.
        assertTrue(texts(tools).startsWith("[&repoTool, &commitTool, &twoTool"), texts(tools));
        // commitTool needs a commit, and nothing is selected yet.
        assertFalse(tools.getItem(1).getEnabled());
        click(tools.getItem(0));
        // ${repositoryRootPath} expands to the repository path, which the script wrote as its only
        // line.
        assertEquals(List.of(repo.toString()), lines(1));
        // Item 0 of the Edit menu is Preferences....
        click(window.getShell().getMenuBar().getItem(1).getMenu().getItem(0));
        Shell preferences = window.getShell().getShells()[0];
        assertEquals("Preferences", preferences.getText());
        Table table = find(preferences, Table.class);
        // Each deletion shifts the rows up, so row 0 is selected again before every Delete.
        for (int i = table.getItemCount(); i > 0; i--) {
            table.select(0);
            click(preferences, "Delete");
        }
        assertEquals(0, table.getItemCount());
        click(preferences, "OK");
        // After OK the Tools menu is rebuilt and holds only the placeholder item.
        assertEquals("[<No tool configured>]", texts(tools));
    }

    // A tool's keyboard shortcut is the accelerator of its Tools menu item, shown after a tab.
    @Test
    void toolShortcutIsItsMenuItemsAccelerator() throws Exception {
        ExternalFileAction tool = tool("repoTool", tmp.resolve("tool.sh"), "${repositoryRootPath}");
        tool.setKeystroke(Shortcut.parse("Ctrl+Shift+T"));
        ExternalToolRegistry.saveTools(List.of(tool), tmp.resolve(".norterex/tools.yml"));
        start();
        MenuItem item = window.getShell().getMenuBar().getItem(2).getMenu().getItem(0);
        // The accelerator combines the modifier masks with the key character.
        assertEquals(SWT.CTRL | SWT.SHIFT | 'T', item.getAccelerator());
        assertEquals("&repoTool\tCtrl+Shift+T", item.getText());
    }

    // One branch runs the ${commit} tool, two rows give the two-sided tool both ways.
    @Test
    void contextMenuRunsCommitTools() throws Exception {
        start();
        // Row 0 is the feature branch.
        Menu menu = contextMenu(0);
        assertEquals("[&commitTool]", texts(menu));
        click(menu.getItem(0));
        // For a branch, ${commit} expands to its full ref name.
        assertEquals(List.of("refs/heads/feature"), lines(1));
        menu = contextMenu(0, 1);
        // With two rows the two-sided tool is offered in both directions, each item with its own
        // mnemonic letter.
        assertEquals("[&twoTool: feature -> main, t&woTool: main -> feature]", texts(menu));
        // Item 1 is main -> feature, so ${commit} is main and ${commit2} is feature; its line is
        // the second, after the first click's line.
        click(menu.getItem(1));
        assertEquals("refs/heads/main refs/heads/feature", lines(2).get(1));
        // Three selected rows fit none of the tools.
        assertEquals("[No items]", texts(contextMenu(0, 1, 2)));
    }

    // The stash is its ref and its commit, so its tools open the choosers; Swap exchanges From and To.
    @Test
    void choosersPassTheChosenRevisions() throws Exception {
        start();
        // Row 3 is the stash.
        Menu menu = contextMenu(3);
        assertEquals("[&commitTool...]", texts(menu));
        // The handler is queued before the click, because the dialog can only be found by polling
        // for its title once the click has opened it.
        whenShell("Select Commit", shell -> {
            org.eclipse.swt.widgets.Combo combo = find(shell, org.eclipse.swt.widgets.Combo.class);
            // The chooser offers the stash ref and its commit id shortened to eight characters.
            assertEquals("[stash@{0}, " + stashId().substring(0, 8) + "]", Arrays.toString(combo.getItems()));
            combo.select(1);
            click(shell, "Invoke");
        });
        click(menu.getItem(0));
        // Choosing entry 1 passes the full commit id rather than stash@{0}.
        assertEquals(List.of(stashId()), lines(1));
        // Rows 1 and 3 are main and the stash.
        menu = contextMenu(1, 3);
        assertEquals("[&twoTool...]", texts(menu));
        whenShell("Select Commits", shell -> {
            click(shell, "Swap");
            click(shell, "Invoke");
        });
        click(menu.getItem(0));
        // Swap makes the stash From and main To, so ${commit} becomes stash@{0}.
        assertEquals("stash@{0} refs/heads/main", lines(2).get(1));
    }

    // The window's queue shows progress while a task runs, hides it when idle, and tells its
    // listeners of each task's start and finish.
    @Test
    void queueShowsProgressAndReportsEachTask() throws Exception {
        start();
        List<String> heard = new ArrayList<>();
        window.getQueue().addListener(new TaskQueueListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        Control bar = find(window.getShell(), org.eclipse.swt.widgets.ProgressBar.class);
        List<Boolean> visible = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // The body records whether the progress bar is visible while the task runs.
            window.enqueue(new Probe(() -> visible.add(bar.getVisible())));
            // A copy of i is needed because the lambda only captures effectively final variables.
            int n = i;
            // Each task adds one start and one finish, so round n ends at 2n events.
            spin(() -> heard.size() == 2 * n);
            assertFalse(bar.getVisible());
        }
        assertEquals("[start, finish, start, finish]", heard.toString());
        assertEquals("[true, true]", visible.toString());
    }

    // The queue runs its tasks one after the other; a failing task goes to the target and the
    // queue goes on; runnables given to execute are not heard of; cancellation does not stick.
    @Test
    void queueRules() throws Exception {
        start();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The anonymous subclass wraps a Progress that logs every setProgress call as "value/max"
        // and ignores texts.
        AbstractProgress progress = new AbstractProgress(new Progress() {
            @Override
            public void setProgress(long value, long maxValue) {
                events.add(value + "/" + maxValue);
            }

            @Override
            public void setText(String text) {
            }
        }) {
        };
        assertFalse(progress.isCanceled());
        progress.setCanceled(true);
        // reset clears the cancel flag that was just set.
        progress.reset();
        assertFalse(progress.isCanceled());
        // A single-thread executor runs the work; the failure handler logs the exception's
        // message.
        TaskQueue queue = new TaskQueue(Executors.newSingleThreadExecutor(), progress, progress,
                (task, e) -> events.add("failed " + e.getMessage()));
        queue.addListener(new TaskQueueListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        // A plain runnable gets no start or finish event, and it may run before either start, so
        // the pattern below makes it optional.
        queue.execute(() -> events.add("runnable"));
        queue.enqueue(new Probe(() -> {
            throw new IllegalStateException("broken");
        }));
        queue.enqueue(new Probe(() -> events.add("ran")));
        // unwrapTask gives null for a runnable that is not a task.
        assertNull(TaskQueue.unwrapTask(() -> { }));
        // The queue already counts as busy with queued tasks before start is called.
        assertTrue(queue.isBusy());
        queue.start();
        spin(() -> events.contains("finish"));
        assertFalse(queue.isBusy());
        // Expected: two starts, the failure report with broken, the second body's ran, a final 1/1
        // progress, and finish last.
        assertTrue(events.toString().matches("\\[(runnable, )?start, (runnable, )?start, .*failed .*broken.*, ran, 1/1, finish\\]"), events.toString());
        // The checker rejects progress that goes back: 1/2 and 3/4 pass, then 1/4 drops from value
        // 3 to 1 and throws.
        MonotonicProgressChecker checker = new MonotonicProgressChecker(progress);
        checker.setProgress(1, 2);
        checker.setProgress(3, 4);
        assertThrows(CheckFailedException.class, () -> checker.setProgress(1, 4));
    }

    // One dialog per context id.
    @Test
    void singleInstanceDialogOpensOncePerId() throws Exception {
        start();
        List<String> closed = new ArrayList<>();
        DialogContext context = new DialogContext("id", "Collected", new ParentShell(window.getShell()));
        SingleInstanceDialog.open(context, List.of("one", "two"), () -> closed.add("closed"));
        // A second open with the same context adds no dialog; its items and callback are dropped,
        // as the asserts below show.
        SingleInstanceDialog.open(context, List.of("three"), () -> closed.add("other"));
        List<Shell> dialogs = new ArrayList<>(Arrays.asList(window.getShell().getShells()));
        assertEquals(1, dialogs.size());
        assertEquals("[one, two]", Arrays.toString(find(dialogs.get(0), org.eclipse.swt.widgets.List.class).getItems()));
        dialogs.get(0).close();
        // Only the first open's callback runs on close.
        assertEquals("[closed]", closed.toString());
        // Once the dialog is closed, the same id opens a new one.
        SingleInstanceDialog.open(context, List.of("three"), () -> closed.add("again"));
        assertEquals(1, window.getShell().getShells().length);
    }

    // A stash row writes "date: message" and lists its detail rows, shown when selected.
    @Test
    void stashItemRendersAndDetails() throws Exception {
        start();
        // Applying the stash brings back the change, so a second stash can be pushed; it becomes
        // stash@{0} and wip moves to stash@{1}.
        git("stash", "apply", "-q");
        // The message has the subject "second" and a body after a blank line.
        git("stash", "push", "-q", "-m", "second\n\nbody");
        List<Stash> stashes;
        try (org.eclipse.jgit.lib.Repository git = GitRepository.openFileRepository(repo, null, Settings.DEFAULT)) {
            stashes = Stash.list(git);
        }
        assertEquals(2, stashes.size());
        StashItem item = new StashItem(stashes.get(0));
        StyledWriter writer = new StyledWriter();
        item.appendTo(new Printer(), writer, new RenderContext());
        // The first styled segment, the date, is dimmed.
        assertEquals(TextColor.DIMMED, writer.colors.get(0));
        assertTrue(writer.toString().endsWith(": On main: second"), writer.toString());
        String id = stashes.get(0).getCommit().name();
        // The newer stash lists four details, including its full message with the body; the older
        // one, with a one-line message, lists three.
        assertEquals(List.of("Stash: stash@{0}", "Comment: On main: second", "Commit Message: On main: second\n\nbody", "Commit ID: " + id),
                item.getDetails(new RenderContext()));
        assertEquals(3, new StashItem(stashes.get(1)).getDetails(new RenderContext()).size());
        Table list = find(window.getShell(), Table.class);
        // The table was filled before the second push, so row 3 still shows the wip stash as
        // stash@{0}.
        list.select(3);
        // Selecting rows programmatically fires no event, so the selection listener is called
        // directly to update the details text.
        list.notifyListeners(SWT.Selection, null);
        assertTrue(find(window.getShell(), Text.class).getText().startsWith("Stash: stash@{0}\nComment: On main: wip\nCommit ID: "));
    }

    // The collector offers a tool only where its commit parameters fit the revisions asked for.
    @Test
    void collectorRules() throws Exception {
        start();
        Revision feature = new LocalRevision("refs/heads/feature");
        // The remote revision wraps the stash commit id.
        Revision commit = new RemoteRevision(CommitFactory.of(stashId()));
        ItemCollector collector = new ItemCollector(new Repository(repo), registry,
                new DiffOptions(ToolVariableSource.DEFAULT, new ParentShell(window.getShell())), new Resolver());
        DiffSettings settings = new DiffSettings(repo, List.of());
        Menu menu = new Menu(window.getShell());
        // Both a null list and a list that also holds a plain branch node add no items to the
        // menu.
        collector.collectFromList(null, settings, new ItemHandler(menu, window));
        BranchNode other = new BranchNode() {
            @Override
            public void appendTo(Printer printer, StyledWriter writer, RenderContext context) {
            }
        };
        collector.collectFromList(List.of(new RevisionNode(feature), other), settings, new ItemHandler(menu, window));
        assertEquals("[]", texts(menu));
        // A set that includes an empty selection offers nothing, even alongside a single branch.
        assertEquals("[]", collect(c -> collector.collectFromSets(Set.of(List.of(), List.of(feature)), settings, c::add)));
        ExternalFileAction commitTool = (ExternalFileAction)registry.getTools().get(1);
        commitTool.setRefsOnly(true);
        // With refs only set to true or false, a branch plus a commit offers commitTool directly.
        assertEquals("[commitTool]", collect(c -> collector.collectFromSets(Set.of(List.of(feature, commit)), settings, c::add)));
        commitTool.setRefsOnly(false);
        assertEquals("[commitTool]", collect(c -> collector.collectFromSets(Set.of(List.of(feature, commit)), settings, c::add)));
        // A single branch alone offers nothing while refs only is false.
        assertEquals("[]", collect(c -> collector.collectFromSets(Set.of(List.of(feature)), settings, c::add)));
        commitTool.setRefsOnly(null);
        // With refs only unset, the same pair offers the tool through a chooser, marked by the
        // trailing dots.
        assertEquals("[commitTool...]", collect(c -> collector.collectFromSets(Set.of(List.of(feature, commit)), settings, c::add)));
        // Three single-revision selections fit no tool.
        Set<List<Revision>> three = new HashSet<>(List.of(List.of(feature), List.of(commit), List.of(new LocalRevision("refs/heads/main"))));
        assertEquals("[]", collect(c -> collector.collectFromSets(three, settings, c::add)));
    }

    /** A task that runs the given body. */
    final class Probe extends Task {
        private final Runnable body;

        Probe(Runnable body) {
            // Each probe is bound to the test repository.
            super(new Repository(repo));
            this.body = body;
            setText("probe");
        }

        @Override
        protected boolean canRun(Repository repository) {
            // A probe can always run, whatever the repository's state.
            return true;
        }

        @Override
        protected void runOn(Repository repository) {
            body.run();
        }
    }

    static ExternalFileAction tool(String name, Path script, String arguments) {
        // Waiting until finished makes each tool run complete before the action returns.
        return ExternalFileAction.create(name, name, script.toString(), arguments).setWaitUntilFinished(true);
    }

    void git(String... command) throws Exception {
        // The identity is given per command, so commits work without any git configuration in the
        // temporary home.
        List<String> line = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@example.com"));
        line.addAll(List.of(command));
        // Standard error is merged into standard output, so a failing command's assertion message
        // shows all of its output.
        Process process = new ProcessBuilder(line).directory(repo.toFile()).redirectErrorStream(true).start();
        assertEquals(0, process.waitFor(), new String(process.getInputStream().readAllBytes()));
    }

    String stashId() {
        try (org.eclipse.jgit.lib.Repository git = GitRepository.openFileRepository(repo, null, Settings.DEFAULT)) {
            // The full commit id of the newest stash.
            return git.resolve("stash@{0}").name();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a collector call into a fresh list and returns the texts of the collected actions, for
     * example "[commitTool]".
     */
    String collect(Consumer<List<Action>> collecting) {
        List<Action> actions = new ArrayList<>();
        collecting.accept(actions);
        List<String> result = new ArrayList<>();
        for (Action action : actions) {
            result.add(action.getText());
        }
        return result.toString();
    }

    Menu contextMenu(int... rows) {
        Table list = find(window.getShell(), Table.class);
        // Selects the given rows, then fires Show so the menu fills its items as it would when
        // opened by the user.
        list.setSelection(rows);
        Menu menu = list.getMenu();
        menu.notifyListeners(SWT.Show, null);
        return menu;
    }

    List<String> lines(int count) throws Exception {
        // Pumps the display until the file holds at least count lines, so the tool runs can
        // finish.
        spin(() -> Files.exists(args) && count <= readLines().size());
        return readLines();
    }

    List<String> readLines() {
        try {
            return Files.readAllLines(args);
        } catch (Exception e) {
            // A missing or unreadable file counts as no lines.
            return List.of();
        }
    }

    void whenShell(String title, Consumer<Shell> action) {
        // Polls every 50 ms on the UI thread, acts on the first visible shell with the title, and
        // then stops rescheduling itself.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : window.getShell().getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    void spin(BooleanSupplier done) {
        // A 20-second limit, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // readAndDispatch returns false when no event is pending, so the loop sleeps briefly
            // instead of busy-waiting.
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Fires the selection listeners directly, without any real input.
     */
    static void click(MenuItem item) {
        item.notifyListeners(SWT.Selection, null);
    }

    static void click(Shell shell, String text) {
        for (Button button : findAll(shell, Button.class)) {
            // Mnemonic ampersands are removed, so "&Delete" matches "Delete".
            if (button.getText().replace("&", "").equals(text)) {
                button.notifyListeners(SWT.Selection, null);
                return;
            }
        }
        // Reached only when no button has that text.
        fail("no button " + text);
    }

    static String texts(Menu menu) {
        List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
        }
        return texts.toString();
    }

    static <T extends Control> T find(Control root, Class<T> type) {
        // Returns the first match in a depth-first, pre-order walk, and throws if nothing matches.
        return findAll(root, type).get(0);
    }

    static <T extends Control> List<T> findAll(Control root, Class<T> type) {
        List<T> result = new ArrayList<>();
        // The root itself counts when it is of the given type.
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite)root).getChildren()) {
                result.addAll(findAll(child, type));
            }
        }
        return result;
    }
}
