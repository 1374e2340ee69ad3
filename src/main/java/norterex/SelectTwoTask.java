/*
 * A task that, when run, opens the two-commit dialog on the collector's shell over its From and To
 * revisions and passes a SelectTwoCallback that diffs the chosen pair.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SelectTwoTask extends Task {
    final List fromCommits;
    final List toCommits;
    final ExternalFileAction item;
    final DiffSettings diffSettings;
    final ItemCollector owner;

    SelectTwoTask(
            ItemCollector owner,
            Repository repository,
            List fromCommits,
            List toCommits,
            ExternalFileAction item,
            DiffSettings diffSettings) {
        super(repository);
        this.owner = owner;
        this.fromCommits = fromCommits;
        this.toCommits = toCommits;
        this.item = item;
        this.diffSettings = diffSettings;
    }

    @Override
    protected boolean canRun(@NotNull Repository repository) {
        // Always runnable: unlike DiffTask, no applicability check happens here or in the
        // callback.
        return true;
    }

    protected void runOn(@NotNull Repository repository) {
        SelectTwoCommitsDialog dialog = new SelectTwoCommitsDialog(fromCommits,
                toCommits, owner.diffOptions.getShell());

        dialog.open(new SelectTwoCallback(this, dialog));
    }
}
