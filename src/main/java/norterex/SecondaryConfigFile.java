package norterex;

import java.io.File;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mirror's own config file beside the repository's: the remotes that are not kept in the
 * repository's config ([svn-git-remote], [hidden-remote]), the last revision fetched from each
 * remote ([svn-fetch "name"] revision) and, while the mirror fetches from a detached head until a
 * background clone is joined, the state of that fetch ([detached-fetch] remote, branch, revision
 * and head: the remote, its branch binding, the revision and the commit the head was made at).
 */
public class SecondaryConfigFile extends ConfigFile {
    private static final String DETACHED = "detached-fetch";

    public SecondaryConfigFile(@NotNull File file) throws ConfigFormatException {
        super(file);
        load();
    }

    /**
     * 0 when nothing was fetched yet.
     */
    public long getRevisionFor(@NotNull RemoteName remote) {
        return config.getLong("svn-fetch", remote.toString(), "revision", 0);
    }

    /**
     * Records the revision and saves the file.
     */
    public void setRevisionFor(@NotNull RemoteName remote, long revision) {
        config.setLong("svn-fetch", remote.toString(), "revision", revision);
        save();
    }

    /**
     * The remote of the detached fetch, null when there is none.
     */
    @Nullable
    public RemoteName getRemote() {
        String remote = config.getString(DETACHED, null, "remote");
        return remote == null ? null : new RemoteName(remote);
    }

    /**
     * The branch of the detached fetch if it fetches from the remote, else null.
     */
    @Nullable
    public BranchSpec getBranchSpec(@NotNull RemoteName remote) {
        String branch = config.getString(DETACHED, null, "branch");
        return branch == null || !remote.equals(getRemote()) ? null : new BranchSpec(branch);
    }

    /**
     * The revision of the detached head, 0 when there is none.
     */
    public long getRevision() {
        return config.getLong(DETACHED, null, "revision", 0);
    }

    @Nullable
    public CachedRevision getCachedHead() {
        String head = config.getString(DETACHED, null, "head");
        return head == null ? null : CachedRevision.of(ObjectId.fromString(head));
    }

    /**
     * Ends the detached fetch: its state is dropped, so the mirror fetches as any other.
     */
    public void unlock() {
        config.unsetSection(DETACHED, null);
    }

    /**
     * Saves the file; the mirror reads it no more.
     */
    public void close() {
        save();
    }
}
