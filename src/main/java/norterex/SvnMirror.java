package norterex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;

/**
 * A Subversion mirror: a Git repository with its Subversion remotes in the repository's config and
 * in the secondary config file .git/svn/config, and the commits made for each revision in the
 * revision log .git/svn/revisions. fetch brings a remote's new revisions in.
 */
public class SvnMirror implements AutoCloseable {
    private final File location;
    private final Repository repository;
    private final ObjectInserter inserter;
    private final ConfigFile repositoryConfig;
    private final SecondaryConfigFile secondaryConfig;
    private final RevisionStore revisionStore;
    private final RemoteManager remoteManager = new RemoteManager();
    private boolean closed;

    private SvnMirror(@NotNull File location, @NotNull Repository repository) throws IOException, ConfigException {
        this.location = location;
        this.repository = repository;
        this.inserter = repository.newObjectInserter();
        this.repositoryConfig = new ConfigFile(new File(repository.getDirectory(), "config"));
        this.secondaryConfig = new SecondaryConfigFile(new File(repository.getDirectory(), "svn/config"));
        this.revisionStore = new RevisionStore(new File(repository.getDirectory(), "svn/revisions"));
        remoteManager.load(this, repositoryConfig, secondaryConfig);
    }

    /**
     * Opens the mirror in the directory, creating its Git repository first if there is none.
     */
    @NotNull
    public static SvnMirror open(@NotNull File directory) throws IOException, ConfigException {
        Repository repository = FileRepositoryBuilder.create(new File(directory, Constants.DOT_GIT));
        if (!repository.getObjectDatabase().exists()) {
            repository.create();
        }
        return new SvnMirror(directory, repository);
    }

    /**
     * Fetches the revisions of the remote after the last one fetched, up to targetRevision (-1 for
     * the latest): a commit for each revision on each branch it touches.
     */
    public void fetch(@NotNull RemoteName remote, long targetRevision, @NotNull ProgressListener listener) throws SVNException {
        getSyncOptions(remoteManager.getRemote(remote)).fetch(targetRevision, listener);
    }

    @NotNull
    public File getLocation() {
        return location;
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    @NotNull
    public ConfigFile getRepositoryConfig() {
        return repositoryConfig;
    }

    @NotNull
    public SecondaryConfigFile getSecondaryConfig() {
        return secondaryConfig;
    }

    @NotNull
    public RemoteManager getRemoteManager() {
        return remoteManager;
    }

    @NotNull
    public RevisionStore getRevisionStore() {
        return revisionStore;
    }

    @NotNull
    public RevisionLog getRevisionLog() {
        return new RevisionLog(this);
    }

    @NotNull
    public FileLayout getFileLayout() {
        return new FileLayout(location, repository.getDirectory());
    }

    /**
     * Opens the mirror in another directory, such as the detached one.
     */
    @NotNull
    @SneakyThrows
    public SvnMirror openRepository(@NotNull File directory) {
        return open(directory);
    }

    /**
     * The mirror's join flags: which optional handlers its trees pass through.
     */
    @NotNull
    public PropertyFilter getPropertyFilter() {
        return new PropertyFilter();
    }

    /**
     * The names of all refs below refs/.
     */
    @NotNull
    @SneakyThrows
    public Collection<RefName> getRefs() {
        List<RefName> refs = new ArrayList<>();
        for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_REFS)) {
            refs.add(RefName.create(ref.getName()));
        }
        return refs;
    }

    /**
     * The refs that the layout of some remote binds to a Subversion branch.
     */
    @NotNull
    public Collection<RefName> getBranchRefs() {
        List<RefName> refs = new ArrayList<>();
        for (RefName ref : getRefs()) {
            for (RemoteSpec remote : (Collection<RemoteSpec>) remoteManager.getRemotes()) {
                if (remote.getLayout().findSpecByRef(ref) != null && !refs.contains(ref)) {
                    refs.add(ref);
                }
            }
        }
        return refs;
    }

    /**
     * Null when there is no such ref.
     */
    @Nullable
    public RefObject getRef(@NotNull RefName ref) {
        CachedRevision target = getRefTarget(ref);
        return target == null ? null : new RefObject(target);
    }

    @Nullable
    public CachedRevision getRefTarget(@NotNull RefName ref) {
        return getHeadRevision(ref.getName());
    }

    /**
     * The tree of the commit.
     */
    @NotNull
    public CachedRevision getTreeId(@NotNull CachedRevision commit) {
        return CachedRevision.of(loadCommit(commit).getTree());
    }

    @NotNull
    @SneakyThrows
    public byte[] readBlob(@NotNull AnyObjectId id) {
        return repository.open(id, Constants.OBJ_BLOB).getCachedBytes(Integer.MAX_VALUE);
    }

    @NotNull
    public SyncOptions getSyncOptions(@NotNull RemoteSpec remote) {
        return new SyncOptions(this, remote);
    }

    /**
     * The mirror turns no svn:externals into submodules (SubmoduleHandler is a stand-in), so it has
     * no submodule config.
     */
    @Nullable
    public Config getSubmoduleConfig() {
        return null;
    }

    @Nullable
    public Config getSubmodules() {
        return getSubmoduleConfig();
    }

    /**
     * The branch of the remote that holds the path; null when none does.
     */
    @Nullable
    public PathInfo getPathInfo(@NotNull String path, @NotNull RemoteSpec remote) {
        BranchSpec branch = remote.getLayout().findSpecInParents(path);
        return branch == null ? null : new PathInfo(branch);
    }

    /**
     * The commit the ref points at, null when there is no such ref.
     */
    @Nullable
    @SneakyThrows
    public CachedRevision getHeadRevision(@NotNull String ref) {
        Ref head = repository.exactRef(ref);
        return head == null ? null : CachedRevision.of(head.getObjectId());
    }

    @NotNull
    public CachedRevision resolveCommit(@NotNull AnyObjectId id) {
        return CachedRevision.of(loadCommit(id));
    }

    @NotNull
    @SneakyThrows
    public RevCommit loadCommit(@NotNull AnyObjectId id) {
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.parseCommit(id);
        }
    }

    @NotNull
    @SneakyThrows
    public ObjectId insert(int type, @NotNull byte[] data) {
        return inserter.insert(type, data);
    }

    /**
     * The content of a blob; an empty stream for null.
     */
    @NotNull
    @SneakyThrows
    public InputStream openBlob(@Nullable AnyObjectId id) {
        return id == null ? new ByteArrayInputStream(new byte[0]) : repository.open(id, Constants.OBJ_BLOB).openStream();
    }

    @SneakyThrows
    public void flush() {
        inserter.flush();
    }

    /**
     * The mirror is given up: closed, if it is still open.
     */
    public void dispose() {
        close();
    }

    /**
     * Its configs, remotes and revision log can still be read after; a second close does nothing.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        flush();
        inserter.close();
        repository.close();
    }
}
