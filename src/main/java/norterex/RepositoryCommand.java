package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A job run on a mirror as one call: run does the work in join, then finish, whether join ended
 * well or not.
 */
public abstract class RepositoryCommand {
    protected final SvnMirror repository;

    protected RepositoryCommand(@NotNull SvnMirror repository) {
        this.repository = repository;
    }

    protected abstract void join(@NotNull ProgressListener progressListener);

    protected abstract void finish();

    public void run(@NotNull ProgressListener progressListener) {
        try {
            join(progressListener);
        } finally {
            finish();
        }
    }
}
