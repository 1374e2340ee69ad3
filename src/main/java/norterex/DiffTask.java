/*
 * A low-priority task that runs one prepared Differ with the owning collector's resolver, context
 * and shell.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DiffTask extends Task {
    final Differ diff;
    final ItemCollector owner;

    DiffTask(ItemCollector owner, Repository repository, Differ diff) {
        super(repository);
        this.owner = owner;
        this.diff = diff;
        setPriority(Priority.off);
    }

    @Override
    protected boolean canRun(@NotNull Repository repository) {
        // Applicability is checked again here at run time, not only when ItemCollector.addDiff
        // created the task.
        return diff.isApplicable();
    }

    protected void runOn(@NotNull Repository repository) {
        diff.run(owner.resolver, owner.diffOptions.getContext(),
                owner.diffOptions.getShell());
    }
}
