package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Hears the progress of a fetch: how far it is through its revisions, each revision fetched, and
 * its end.
 */
public interface ProgressListener {
    void onRevisionRange(long completed, long total);

    /**
     * A revision was fetched; commit is the last commit made for it, null when it touched no
     * branch, and count how many revisions of the fetched range are done.
     */
    void onRevision(long revision, String message, boolean committed, @Nullable CommitInfo commit, long count);

    void onEnd();
}
