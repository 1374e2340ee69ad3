package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Fetches a remote's log through SVNKit and hands each revision of it to the remote's SyncOptions,
 * reporting the progress of this partial fetch within the whole range from revision 1.
 */
public class SvnLogFetcher {
    private final SyncOptions options;

    public SvnLogFetcher(@NotNull SyncOptions options) {
        this.options = options;
    }

    /**
     * Fetches the log entries of revisions start..end, with their changed paths, oldest first.
     */
    @NotNull
    private List<SVNLogEntry> fetchLog(@NotNull SVNRepository svn, long start, long end) throws SVNException {
        List<SVNLogEntry> entries = new ArrayList<>();
        if (start <= end) {
            svn.log(new String[] {""}, start, end, true, false, 0, false, null, new LogEntryCollector(this, entries));
        }
        return entries;
    }

    /**
     * Fetches revisions start..end into the mirror: the whole log first, so that a bad range fails
     * before anything is written, then each revision.
     */
    public void fetch(@NotNull SVNRepository svn, long start, long end, @NotNull ProgressListener listener) throws SVNException {
        List<SVNLogEntry> entries = fetchLog(svn, start, end);
        ProgressListener progress = new OffsetProgressListener(this, new boolean[1], listener, new long[] {start - 1}, new long[1]);
        progress.onRevisionRange(0, end - start + 1);
        long done = 0;
        for (SVNLogEntry entry : entries) {
            CommitInfo commit = options.fetchRevision(svn, entry);
            done = entry.getRevision() - start + 1;
            progress.onRevision(entry.getRevision(), entry.getMessage(), commit != null, commit, done);
            progress.onRevisionRange(done, end - start + 1);
        }
        // The revisions after the last one that touched the remote are done too.
        if (done < end - start + 1) {
            progress.onRevisionRange(end - start + 1, end - start + 1);
        }
        progress.onEnd();
    }
}
