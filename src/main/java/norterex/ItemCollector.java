/*
 * Turns revision selections into runnable entries for external tools. collectFromList reduces
 * branch nodes to singleton revision lists, and both public entry points reach addFromSets, which
 * matches each registered tool against the number of lists and its commit placeholders. One list
 * leads to addOneSided and two lists to addTwoSided. Each creates a DiffTask directly when exactly
 * one revision per side survives filterByType, and otherwise a selection task that later opens a
 * dialog. Every created task goes through addItem, which records it in items for disposeItems and
 * hands it to the caller's consumer.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemCollector {
    /**
     * Every task created by addItem, kept until disposeItems disposes it.
     */
    private final List<Disposable> items = new ArrayList<>();
    private final Repository repository;
    private final ExternalToolRegistry toolRegistry;
    /**
     * Package-visible so that DiffTask and the select tasks and callbacks can read the shell,
     * context and resolver when they run.
     */
    final DiffOptions diffOptions;
    final Resolver resolver;

    public ItemCollector(
            Repository repository,
            ExternalToolRegistry toolRegistry,
            DiffOptions diffOptions,
            Resolver resolver) {
        this.repository = repository;
        this.toolRegistry = toolRegistry;
        this.diffOptions = diffOptions;
        this.resolver = resolver;
    }

    /**
     * Each list in the set is one side of the comparison, so the set size picks one-sided or
     * two-sided tools; the ItemConsumer is adapted to a Consumer of Action.
     */
    public void collectFromSets(
            Set<List<Revision>> requestedRevisionSets,
            DiffSettings diffSettings,
            ItemConsumer itemConsumer) {
        addFromSets(requestedRevisionSets, diffSettings, (Consumer<Action>) action -> itemConsumer.add(action));
    }

    /**
     * A null list adds nothing; otherwise only a list made wholly of revision nodes produces
     * entries.
     */
    public void collectFromList(
            @Nullable List<BranchNode> list,
            @NotNull DiffSettings diffSettings,
            @NotNull ItemHandler itemHandler) {
        addFromList(list, diffSettings, (Consumer<Action>) action -> itemHandler.add(action));
    }

    /**
     * The list is cleared after disposing, so a second call disposes nothing again.
     */
    public void disposeItems() {
        for (Disposable disposable : items) {
            disposable.dispose();
        }
        items.clear();
    }

    //----------------------------
    // Adding runnable tasks and requests.
    //----------------------------

    private void addFromSets(
            Set<List<Revision>> revisionLists,
            DiffSettings diffSettings,
            Consumer consumer) {
        // Offer each external action whose commit placeholders fit the number of requested revision lists.

        for (ExternalFileAction item : (List<ExternalFileAction>) toolRegistry.getTools()) {
            // The placeholders declared by the tool's starter decide whether it fits; a tool
            // without the COMMIT placeholder is never offered here.
            Set<String> supportedOperations = item.getFileStarter().getVariables();
            if (!supportedOperations.contains(ExternalFileAction.COMMIT.getPlaceholder())) {
                continue;
            }
            // Set size and COMMIT2 must agree: one list needs a tool without COMMIT2, two lists
            // need one with it; any other combination, including zero or three lists, adds nothing
            // for that tool.
            boolean requiresCommit2 = supportedOperations.contains(ExternalFileAction.COMMIT2.getPlaceholder());

            if (revisionLists.size() == 1 && !requiresCommit2) {
                List<Revision> revisions = revisionLists.iterator().next();
                // An empty single list adds nothing.
                if (revisions.size() >= 1) {
                    addOneSided(item, revisions, diffSettings, consumer);
                }
            }
            else if (revisionLists.size() == 2 && requiresCommit2) {
                // Order the two lists by their first revision; an empty list comes first
                Iterator<List<Revision>> iter = SetSorter.sorted(
                        revisionLists,
                        (s1, s2) -> {
                            if (s1.isEmpty()) {
                                return s2.isEmpty() ? 0 : -1;
                            }
                            else if (s2.isEmpty()) {
                                return 1;
                            }
                            else {
                                return Comparators.REVISION.compare(s1.get(0), s2.get(0));
                            }
                        }).iterator();
                // The size check above guarantees two elements, and a Set cannot hold two equal
                // lists, so the sides differ.
                addTwoSided(item, iter.next(), iter.next(), diffSettings, consumer);
            }
        }
    }

    private void addFromList(
            @Nullable List<BranchNode> list,
            @NotNull DiffSettings diffSettings,
            @NotNull Consumer consumer) {
        if (list == null) {
            return;
        }

        // A HashSet of singleton lists merges nodes with equal revisions, e.g. two nodes for the
        // same revision give one list and so the one-sided path.
        Set<List<Revision>> set = new HashSet<>();

        for (BranchNode item : list) {
            if (item instanceof RevisionNode) {
                Revision rev = ((RevisionNode) item).getRevision();

                set.add(Collections.singletonList(rev));
            }
            else {
                // Any node that is not a RevisionNode empties the set, so a list like [revision,
                // other, revision] adds nothing at all.
                set.clear();
                break;
            }
        }

        addFromSets(set, diffSettings, consumer);
    }

    /**
     * The text is set before update so the task refreshes with its final label, and it is recorded
     * in items before the consumer sees it.
     */
    private void addItem(String itemName, Task task, @NotNull Consumer consumer) {
        task.setText(itemName);
        task.update();
        items.add(task);
        consumer.accept(task);
    }

    private void addDiff(
            @NotNull ExternalFileAction item,
            @NotNull Revision requested,
            @Nullable Revision requestedAgainst,
            @NotNull DiffSettings diffSettings,
            @NotNull Consumer consumer) {
        Differ diff = new Differ(item);

        // With a second revision the label reads "name: first -> second"; for a one-sided diff it
        // is just the tool's name.
        String msg = item.getName() + (requestedAgainst != null ? ": " +
                NamedRef.getLabel(requested) + " -> " + NamedRef.getLabel(requestedAgainst) : "");

        diff.setup(null, null, Collections.emptyList(), requested, requestedAgainst,
                diffSettings.getFiles(), Helpers.createOptions(diffSettings), Differ.defaultOptions());

        // Tasks are only offered when the prepared Differ reports it is applicable; otherwise
        // nothing is added.
        if (diff.isApplicable()) {
            addItem(msg, new DiffTask(this, repository, diff), consumer);
        }
    }

    private void addOneSided(
            @NotNull ExternalFileAction item,
            @NotNull List<Revision> requested,
            @NotNull DiffSettings diffSettings,
            @NotNull Consumer consumer) {
        // Actions that isCommitRelated(true, false) rejects are not offered for a single side.
        if (!item.isCommitRelated(true, false)) {
            return;
        }

        List<Revision> revisions = filterByType(requested, item);

        // One remaining revision gives a direct diff; two or more give a selection task titled
        // from the tool name; none adds nothing.
        if (revisions.size() == 1) {
            addDiff(item, revisions.get(0), null, diffSettings, consumer);
        }
        else if (revisions.size() > 1) {
            addItem(Titles.forDialog(item.getName()),
                    new SelectSingleTask(this, repository, revisions, item, diffSettings), consumer);
        }
    }

    private void addTwoSided(
            @NotNull ExternalFileAction item,
            @NotNull List<Revision> requested,
            @NotNull List<Revision> requestedAgainst,
            @NotNull DiffSettings diffSettings,
            @NotNull Consumer consumer) {
        // Actions that isCommitRelated(false, true) rejects are not offered for two sides.
        if (!item.isCommitRelated(false, true)) {
            return;
        }

        List<Revision> requestedItems = filterByType(requested, item);
        List<Revision> requestedAgainstItems = filterByType(requestedAgainst, item);

        // With one revision per side both directions are offered, e.g. A and B give "A -> B" and
        // "B -> A".
        if (requestedItems.size() == 1 && requestedAgainstItems.size() == 1) {
            addDiff(item, requestedItems.get(0), requestedAgainstItems.get(0), diffSettings, consumer);
            addDiff(item, requestedAgainstItems.get(0), requestedItems.get(0), diffSettings, consumer);
        }
        else if (requestedItems.size() >= 1 && requestedAgainstItems.size() >= 1) {
            addItem(Titles.forDialog(item.getName()),
                    new SelectTwoTask(this, repository, requestedItems, requestedAgainstItems,
                            item, diffSettings), consumer);
        }
    }

    //-------------------------------
    // Filter by pre-defined types.
    //-------------------------------

    /**
     * Retain revisions from {@code requested} which match the {@code refsOnly} attribute of {@code item}.
     * The given list is not modified; a filtered copy is returned.
     */
    private List<Revision> filterByType(List<Revision> requested, ExternalFileAction item) {
        // TRUE keeps only LocalRevision items, FALSE keeps only RemoteRevision items, and null
        // keeps every item of the copy.
        Boolean refsOnly = item.getRefsOnly();

        List<Revision> filtered = new ArrayList<>(requested);
        if (Boolean.TRUE.equals(refsOnly)) {
            for (Iterator<Revision> iter = filtered.iterator(); iter.hasNext(); ) {
                Revision rev = iter.next();
                if (!(rev instanceof LocalRevision)) {
                    iter.remove();
                }
            }
        }
        else if (Boolean.FALSE.equals(refsOnly)) {
            for (Iterator<Revision> iter = filtered.iterator(); iter.hasNext(); ) {
                Revision rev = iter.next();
                if (!(rev instanceof RemoteRevision)) {
                    iter.remove();
                }
            }
        }

        return filtered;
    }
}
