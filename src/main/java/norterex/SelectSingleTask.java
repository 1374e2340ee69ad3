/*
 * A task that, when run, opens the single-commit dialog on the collector's shell over its
 * revisions and passes a SelectSingleCallback that diffs the chosen one.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SelectSingleTask extends Task {
    final List commits;
    final ExternalFileAction item;
    final DiffSettings diffSettings;
    final ItemCollector owner;

    SelectSingleTask(
            ItemCollector owner,
            Repository repository,
            List commits,
            ExternalFileAction item,
            DiffSettings diffSettings) {
        super(repository);
        this.owner = owner;
        this.commits = commits;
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
        SelectSingleCommitDialog dialog = new SelectSingleCommitDialog(commits,
                owner.diffOptions.getShell());

        dialog.open(new SelectSingleCallback(this, dialog));
    }
}
