/*
 * A job given to the single-commit dialog: it builds a Differ for the task's action with the
 * dialog's stored revision as the only commit and the task's file settings, then runs it with the
 * collector's resolver, context and shell.
 */
package norterex;

import java.util.Collections;

class SelectSingleCallback extends Job {
    final SelectSingleCommitDialog dialog;
    final SelectSingleTask task;

    SelectSingleCallback(SelectSingleTask task, SelectSingleCommitDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        Differ differ = new Differ(task.item);
        differ.setup(null, null, Collections.emptyList(),
                dialog.getSelected(), null, task.diffSettings.getFiles(),
                Helpers.createOptions(task.diffSettings), Differ.defaultOptions());
        differ.run(task.owner.resolver, task.owner.diffOptions.getContext(),
                task.owner.diffOptions.getShell());
    }
}
