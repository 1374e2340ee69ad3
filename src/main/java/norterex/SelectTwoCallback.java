/*
 * A job given to the two-commit dialog: it builds a Differ for the task's action from the dialog's
 * From and To revisions and runs it with the collector's resolver, context and shell.
 */
package norterex;

import java.util.Collections;

class SelectTwoCallback extends Job {
    final SelectTwoCommitsDialog dialog;
    final SelectTwoTask task;

    SelectTwoCallback(SelectTwoTask task, SelectTwoCommitsDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        Differ differ = new Differ(task.item);
        differ.setup(null, null, Collections.emptyList(),
                dialog.getFromSelected(), dialog.getToSelected(),
                task.diffSettings.getFiles(), Helpers.createOptions(task.diffSettings),
                Differ.defaultOptions());
        differ.run(task.owner.resolver, task.owner.diffOptions.getContext(),
                task.owner.diffOptions.getShell());
    }
}
