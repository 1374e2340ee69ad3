package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.ZoneOffset;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * The TreeBuilderSink that writes one branch at one revision into the mirror: it edits the
 * branch's tree through an EditStackBuilder, then commits it with the log entry's author, date and
 * message, moves the branch's ref and records the revision. Paths come relative to the repository
 * root; the directories down to the branch's own are passed over.
 */
public class CommitBuilder implements TreeBuilderSink {
    private final SvnMirror repository;
    private final SyncOptions options;
    private final SVNLogEntry entry;
    private EditStackBuilder stack;
    private BranchSpec branch;
    private long revision;
    private long baseRevision;
    private String root;
    private ObjectId parent;
    private PropertyBag file;
    private ByteArrayOutputStream text;
    private CachedRevision id;

    public CommitBuilder(@NotNull SvnMirror repository, @NotNull SyncOptions options, @NotNull SVNLogEntry entry) {
        this.repository = repository;
        this.options = options;
        this.entry = entry;
    }

    private EditStackBuilder start() {
        stack = new EditStackBuilder(repository, options, PathFilter.DEFAULT, false, false, false, false);
        return stack;
    }

    /**
     * Starts the branch empty; a copied branch gets its copy source's commit at the copy revision
     * as parent.
     */
    @Override
    public void addNode(BranchSpec branch, long revision, String copyPath, long copyRevision) {
        this.branch = branch;
        this.revision = revision;
        this.baseRevision = copyRevision;
        this.root = options.toRepositoryPath(branch.getPath());
        BranchSpec source = copyPath == null ? null : options.getConfig().getLayout().findSpecInParents(copyPath);
        parent = source == null ? null : options.getRevisionLookup(source.getId()).get(copyRevision);
        start().startEmpty(branch, revision, branch, copyRevision);
    }

    /**
     * Starts the branch from its commit at the base revision, which becomes the parent.
     */
    @Override
    public void setBaseId(CachedRevision id) {
        parent = id;
        start().startRevision(branch, revision, branch, baseRevision);
    }

    @Override
    public void enterDir(String path, boolean exists, boolean isNew) {
        String inner = PathUtil.getRelativePath(root, path);
        if (inner != null && !inner.isEmpty()) {
            stack.enterPath(PathUtil.getName(path));
        }
    }

    @Override
    public void leaveDir() {
        if (!stack.atTopLevel()) {
            stack.leavePath();
        }
    }

    @Override
    public void enterFile(String path, boolean exists, boolean isNew) {
        stack.currentTree().enter(PathUtil.getName(path));
        file = stack.currentTree().getNode();
        text = null;
    }

    @Override
    public void writeChunk(byte[] buffer, int offset, int length) {
        if (text == null) {
            text = new ByteArrayOutputStream();
        }
        text.write(buffer, offset, length);
    }

    @Override
    @SneakyThrows
    public void writeStream(InputStream stream, long length) {
        text = new ByteArrayOutputStream();
        stream.transferTo(text);
    }

    /**
     * A file given no content keeps the content it had, or is empty when new.
     */
    @Override
    public void leaveFile() {
        if (text != null || file.isEmpty()) {
            file.setId(CachedRevision.of(repository.insert(Constants.OBJ_BLOB, text == null ? new byte[0] : text.toByteArray())));
        }
        if (file.getMode() == null) {
            file.setMode(FileMode.REGULAR_FILE);
        }
        stack.currentTree().addEntry(file);
        file = null;
    }

    /**
     * Deleting the branch's own directory, as a replace does first, leaves it empty.
     */
    @Override
    public void deleteEntry(String name) {
        if (name.equals(root)) {
            start().startEmpty(branch, revision, branch, baseRevision);
        } else {
            stack.currentTree().remove(PathUtil.getName(name));
        }
    }

    /**
     * Adds an entry, such as a copied directory, under the last name of its path; the branch's own
     * copied directory becomes its tree.
     */
    @Override
    public void addEntry(PropertyBag entry) {
        if (entry.getName().equals(root)) {
            start().startEmpty(branch, revision, branch, baseRevision);
            stack.currentTree().getNode().setId(entry.getId());
            return;
        }
        entry.setName(PathUtil.getName(entry.getName()));
        stack.currentTree().addEntry(entry);
    }

    /**
     * While a file is entered, the id of its content so far; after finish, the commit.
     */
    @Override
    public CachedRevision getId() {
        return file != null ? file.getId() : id;
    }

    @Override
    public void flush() {
        repository.flush();
    }

    /**
     * Whether finish wrote a commit.
     */
    @Override
    public boolean hasChanges() {
        return id != null;
    }

    @Override
    public void setFileProperty(String name, SVNPropertyValue value) {
        file.getProperties().put(name, value);
    }

    /**
     * Directory properties are kept nowhere: the handlers that would turn them into files are
     * stand-ins.
     */
    @Override
    public void setDirProperty(String name, SVNPropertyValue value) {
    }

    @Override
    public void setEntryRequest(EntryRequest request) {
        stack.setEntryRequest(request);
    }

    @Override
    public void setEmptyRoot(boolean emptyRoot) {
        if (emptyRoot) {
            start().startEmpty(branch, revision, branch, baseRevision);
        }
    }

    @Override
    public void closeRoot() {
        stack.currentTree().close();
    }

    /**
     * Commits the branch's tree, moves its ref to the commit and records the revision.
     */
    @Override
    @SneakyThrows
    public void finish() {
        closeRoot();
        ObjectId tree = stack.currentTree().getId();
        org.eclipse.jgit.lib.CommitBuilder commit = new org.eclipse.jgit.lib.CommitBuilder();
        commit.setTreeId(tree != null ? tree : repository.insert(Constants.OBJ_TREE, new byte[0]));
        if (parent != null) {
            commit.setParentId(parent);
        }
        String author = entry.getAuthor() == null ? "(no author)" : entry.getAuthor();
        PersonIdent ident = new PersonIdent(author, author, entry.getDate().toInstant(), ZoneOffset.UTC);
        commit.setAuthor(ident);
        commit.setCommitter(ident);
        commit.setMessage(entry.getMessage() == null ? "" : entry.getMessage());
        id = CachedRevision.of(repository.insert(Constants.OBJ_COMMIT, commit.build()));
        flush();
        RefUpdate update = repository.getRepository().updateRef(branch.getGitRef());
        update.setNewObjectId(id);
        RefUpdate.Result result = update.forceUpdate();
        Casts.check(result != RefUpdate.Result.LOCK_FAILURE && result != RefUpdate.Result.IO_FAILURE, "Cannot move " + branch.getGitRef() + ": " + result);
        repository.getRevisionStore().add(options.getLogSource(), branch.getId(), revision, id, branch.getPath());
    }

    @Override
    public PropertyValueHolder getProperties() {
        return new PropertyValueHolder(file.getProperties());
    }
}
