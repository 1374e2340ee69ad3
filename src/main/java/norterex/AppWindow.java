/*
 * Opens a repository's work tree and builds its main window around it: a menu bar, a table of refs
 * and stashes with a details pane under it, a context menu, and a status bar. Tool entries in the
 * Tools menu are tasks made by createRepositoryTask, while the context menu asks the item
 * collector for entries that fit the current table selection. The rows list and the table items
 * are filled together in the same order, so a table index is also an index into rows. Tasks go to
 * one queue that runs them on a single background thread and reports progress to the status bar.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main window of a repository: the menus Repository, Edit and Tools, the list of its branches,
 * tags and stashes with the tools in its context menu, and a status bar with the progress of the
 * queue that runs the tools.
 */
public final class AppWindow implements ToolContext, TaskScheduler {
    private final Shell shell;
    private final ParentShell parentShell;
    private final Path root;
    private final Repository repository;
    private final ExternalToolRegistry registry;
    private final ItemCollector collector;
    private final ToolsMenuBuilder toolsMenu;
    private final Table refList;
    private final Text details;
    private final List<BranchNode> rows = new ArrayList<>();
    private final RenderContext renderContext = new RenderContext();
    private final Label statusText;
    private final StatusBarProgress progressBar;
    private final TaskQueue queue;

    /**
     * The registry's tools are refreshed before the Tools menu is built from the registry, and
     * UiThread gets the display before any widget or status update exists.
     */
    public AppWindow(@NotNull Display display, @NotNull GitRepository gitRepository, @NotNull Path settingsDir)
            throws IOException, GitAPIException {
        root = gitRepository.requireWorkTree();
        repository = new Repository(root);
        registry = ExternalToolRegistry.create(settingsDir, ConfigOptions.DEFAULT, Collections.emptySet());
        registry.refreshTools(repository);

        UiThread.setDisplay(display);
        shell = new Shell(display);
        shell.setText("norterex - " + root);
        shell.setLayout(new GridLayout());
        parentShell = new ParentShell(shell);
        collector = new ItemCollector(repository, registry, new DiffOptions(registry.getVariableSource(), parentShell), new Resolver());

        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        addItem(createMenu(bar, "&Repository"), "User Identity...",
                () -> SettingsDialogs.openUserIdentity(parentShell, gitRepository.getConfig()));
        addItem(createMenu(bar, "&Edit"), "Preferences...",
                () -> SettingsDialogs.openToolPreferences(parentShell, registry, repository, this::rebuildToolsMenu));
        // The cast in onToolItem holds because createToolEntry only returns tasks built by
        // createRepositoryTask.
        toolsMenu = new ToolsMenuBuilder(registry) {
            @Override
            protected @Nullable Action createToolEntry(@NotNull ExternalFileAction tool) {
                return createRepositoryTask(tool);
            }

            @Override
            protected void onToolItem(@NotNull Action handler) {
                ((Task)handler).dispose();
            }
        };
        toolsMenu.accept(new MenuContext(createMenu(bar, "&Tools")));

        refList = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        refList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Printer printer = new Printer();
        // Clearing the FOREGROUND bit stops SWT drawing the item text itself; the PaintItem
        // listener then draws the StyledWriter kept as item data instead.
        refList.addListener(SWT.EraseItem, e -> e.detail &= ~SWT.FOREGROUND);
        // The text is centred vertically: a row 20 pixels high with a font 14 pixels high is drawn
        // at e.y + 3.
        refList.addListener(SWT.PaintItem, e -> printer.paint(e.gc, (StyledWriter)e.item.getData(), e.x,
                e.y + (e.height - e.gc.getFontMetrics().getHeight()) / 2));
        details = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        GridData detailsData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The pane is sized to show four lines of text; more lines scroll.
        detailsData.heightHint = 4 * details.getLineHeight();
        details.setLayoutData(detailsData);
        refList.addListener(SWT.Selection, e -> showDetails());
        fillRefList();
        // createEntry returns null, so no entry is made per tool; addToolItems fills the menu from
        // the table selection instead.
        ToolsContextMenu contextMenu = new ToolsContextMenu(this, registry) {
            @Override
            protected @Nullable Action createEntry(@NotNull ExternalFileAction tool) {
                return null;
            }

            @Override
            protected void addToolItems(@NotNull ItemHandler itemHandler, @Nullable Point point) {
                addSelectionItems(itemHandler);
            }
        };
        Menu menu = new Menu(refList);
        refList.setMenu(menu);
        // The old items are disposed on every show so the refilled menu matches the current
        // selection and items do not pile up across openings.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            contextMenu.fillMenu(menu, display.getCursorLocation());
        });

        Composite statusBar = new Composite(shell, SWT.NONE);
        statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        statusBar.setLayout(new GridLayout(2, false));
        statusText = new Label(statusBar, SWT.NONE);
        statusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        progressBar = new StatusBarProgress(statusBar);
        progressBar.getControl().setLayoutData(new GridData(200, SWT.DEFAULT));
        // Progress values go straight to the bar, but text goes through asyncExec, so it may be
        // set off the UI thread. The disposed check covers a window closed before the posted
        // runnable runs, and a null text clears the label.
        AbstractProgress progress = new AbstractProgress(new Progress() {
            @Override
            public void setProgress(long value, long maxValue) {
                progressBar.updateProgress(value, maxValue);
            }

            @Override
            public void setText(@Nullable String text) {
                UiThread.asyncExec(() -> {
                    if (!statusText.isDisposed()) {
                        statusText.setText(text == null ? "" : text);
                    }
                });
            }
        }) {
        };
        // One thread runs the tasks one after another, in the order they were submitted. As a
        // daemon thread, it does not keep the JVM alive once the window is gone.
        queue = new TaskQueue(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "tasks");
            thread.setDaemon(true);
            return thread;
        }), progress, progress, new WindowTaskTarget(this));
        queue.addListener(new TaskQueueListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // The bar and status text are only touched while the bar still exists.
                if (!progressBar.isDisposed()) {
                    progressBar.reset();
                    statusText.setText("");
                }
            }
        });
        queue.start();
    }

    public void open() {
        shell.setSize(700, 500);
        shell.open();
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public TaskQueue getQueue() {
        return queue;
    }

    @Override
    public @NotNull TaskScheduler getScheduler() {
        return this;
    }

    /**
     * Tasks chosen in this window report to it.
     */
    @Override
    public void enqueue(@NotNull Task task) {
        // The window passes itself as the source, so tasks chosen here report back to this window.
        queue.enqueueFrom(this, task);
    }

    void rebuildToolsMenu() {
        toolsMenu.rebuild();
    }

    /**
     * Each tool gets a task, enabled where the tool runs on the repository alone, without a file
     * or commit.
     */
    private @NotNull Task createRepositoryTask(@NotNull ExternalFileAction tool) {
        Differ differ = new Differ(tool);
        // The differ is set up with no files, no commits and settings that hold only the work-tree
        // root.
        differ.setup(null, null, Collections.emptyList(), null, null, Collections.emptyList(),
                Helpers.createOptions(new DiffSettings(root, Collections.emptyList())), Differ.defaultOptions());
        Task task = new DiffTask(collector, repository, differ);
        task.setText(tool.getName());
        task.update();
        // With this window as scheduler, the task's enqueuing goes through enqueue and so into
        // this window's queue.
        task.scheduler = this;
        return task;
    }

    private void fillRefList() throws IOException, GitAPIException {
        // The JGit repository is closed by try-with-resources before the rows are rendered. Branch
        // heads and tags are added first, then stashes, and the table items below follow that same
        // order.
        try (org.eclipse.jgit.lib.Repository git = GitRepository.openFileRepository(root, null, Settings.DEFAULT)) {
            for (org.eclipse.jgit.lib.Ref ref : git.getRefDatabase().getRefsByPrefix(Constants.R_HEADS, Constants.R_TAGS)) {
                rows.add(new RevisionNode(new LocalRevision(ref.getName())));
            }
            for (Stash stash : Stash.list(git)) {
                rows.add(new StashItem(stash));
            }
        }
        for (BranchNode row : rows) {
            StyledWriter writer = new StyledWriter();
            // A fresh Printer renders each row. The writer's plain string becomes the item text,
            // and the writer itself becomes item data for painting.
            row.appendTo(new Printer(), writer, renderContext);
            TableItem item = new TableItem(refList, SWT.NONE);
            item.setText(writer.toString());
            item.setData(writer);
        }
    }

    private @NotNull List<BranchNode> getSelection() {
        List<BranchNode> selection = new ArrayList<>();
        // Selection indices are positions in the table, which match positions in rows because
        // fillRefList fills both in the same order.
        for (int index : refList.getSelectionIndices()) {
            selection.add(rows.get(index));
        }
        return selection;
    }

    private void showDetails() {
        List<BranchNode> selection = getSelection();
        // Details appear only for a single selected row that is a Ref; any other selection clears
        // the pane.
        details.setText(selection.size() == 1 && selection.get(0) instanceof Ref
                ? String.join("\n", ((Ref)selection.get(0)).getDetails(renderContext)) : "");
    }

    /**
     * Rows of one revision each go through collectFromList; a stash stands for its ref and its
     * commit, so a selection with one goes through collectFromSets.
     */
    private void addSelectionItems(@NotNull ItemHandler itemHandler) {
        // Items collected for the previous opening of the menu are disposed before new ones are
        // collected.
        collector.disposeItems();
        List<BranchNode> selection = getSelection();
        DiffSettings settings = new DiffSettings(root, Collections.emptyList());
        // allMatch is true for an empty stream, so an empty selection also goes through
        // collectFromList.
        if (selection.stream().allMatch(RevisionNode.class::isInstance)) {
            collector.collectFromList(selection, settings, itemHandler);
            return;
        }
        // A HashSet holds the revision lists, so equal lists collapse into one and the selection's
        // order is not kept.
        Set<List<Revision>> sets = new HashSet<>();
        for (BranchNode row : selection) {
            if (row instanceof RevisionNode) {
                sets.add(Collections.singletonList(((RevisionNode)row).getRevision()));
            } else {
                // Any row that is not a RevisionNode is cast to StashItem, because fillRefList
                // only adds those two kinds of row.
                Stash stash = ((StashItem)row).getStash();
                sets.add(Arrays.asList(new LocalRevision(stash.getName()), new RemoteRevision(stash.getCommit())));
            }
        }
        collector.collectFromSets(sets, settings, itemHandler);
    }

    private static Menu createMenu(Menu bar, String text) {
        // A cascade item carries a drop-down menu; an & in the text marks the mnemonic letter, as
        // in "&Tools".
        MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(item);
        item.setMenu(menu);
        return menu;
    }

    private static void addItem(Menu menu, String text, Runnable runnable) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> runnable.run());
    }
}
