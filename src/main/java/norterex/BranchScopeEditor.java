package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Hands on only the edits within one branch and the opening of the directories above it, so that
 * a revision replayed from a location above the branch builds that branch alone. A copy whose
 * source lies in no branch of the remote has no commit to copy from: it is handed on as adds of
 * the source's directories and files, read from the repository.
 */
public class BranchScopeEditor extends ErrorWrappingEditor {
    /**
     * The branch's path below the repository root.
     */
    private final String root;
    private final SyncOptions options;
    /**
     * A session at the repository root that reads copy sources, opened when first needed.
     */
    @Nullable
    private SVNRepository source;
    /**
     * How many directories outside the branch are open; edits within them are dropped.
     */
    private int outside;

    public BranchScopeEditor(@NotNull TreeEditSink delegate, @NotNull String root, @NotNull SyncOptions options) {
        super(delegate);
        this.root = root;
        this.options = options;
    }

    /**
     * Closes the session that read copy sources, if one was opened.
     */
    public void closeSource() {
        if (source != null) {
            source.closeSession();
        }
    }

    /**
     * Whether a copy source lies outside every branch of the remote.
     */
    private boolean isForeign(@Nullable String copyFromPath) {
        String remotePath = copyFromPath == null ? null : options.toRemotePath(copyFromPath);
        return copyFromPath != null && (remotePath == null || options.getConfig().getLayout().findSpecInParents(remotePath) == null);
    }

    @SneakyThrows
    @NotNull
    private SVNRepository source() {
        if (source == null) {
            source = options.openRepository();
            source.setLocation(source.getRepositoryRoot(true), false);
        }
        return source;
    }

    /**
     * Adds the directory's entries at the revision below the open directory path, those of the
     * branch and the directories above it.
     */
    @SneakyThrows
    private void addEntries(@NotNull String path, @NotNull String copyFromPath, long revision) {
        List<SVNDirEntry> entries = new ArrayList<>();
        source().getDir(copyFromPath, revision, null, entries::add);
        for (SVNDirEntry entry : entries) {
            String child = PathUtil.append(path, entry.getName());
            String childSource = PathUtil.append(copyFromPath, entry.getName());
            if (entry.getKind() == SVNNodeKind.DIR && passes(child, true)) {
                super.addDir(child, null, -1);
                addEntries(child, childSource, revision);
                super.closeDir();
            } else if (entry.getKind() != SVNNodeKind.DIR && passes(child, false)) {
                addSourceFile(child, childSource, revision, false);
            }
        }
    }

    /**
     * Adds the file with its properties and content at the revision; opened again, it takes the
     * edits that the replay sends against its source.
     */
    @SneakyThrows
    private void addSourceFile(@NotNull String path, @NotNull String copyFromPath, long revision, boolean reopen) {
        SVNProperties properties = new SVNProperties();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        source().getFile(copyFromPath, revision, properties, content);
        super.addFile(path, null, -1);
        for (String name : properties.nameSet()) {
            if (SVNProperty.isRegularProperty(name)) {
                super.changeFileProperty(path, name, properties.getSVNPropertyValue(name));
            }
        }
        super.applyTextDelta(path, null);
        new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(content.toByteArray()), this, false);
        super.closeFile(path, null);
        if (reopen) {
            super.openFile(path, -1);
        }
    }

    /**
     * Whether the path lies within the branch, or is a directory above it.
     */
    private boolean passes(@NotNull String path, boolean directory) {
        String name = PathUtil.stripLeadingSlash(path);
        return outside == 0 && (PathUtil.getRelativePath(root, name) != null || directory && PathUtil.getRelativePath(name, root) != null);
    }

    @Override
    public void deleteEntry(String path, long revision) {
        if (passes(path, false)) {
            super.deleteEntry(path, revision);
        }
    }

    @Override
    public void absentDir(String path) {
        if (passes(path, false)) {
            super.absentDir(path);
        }
    }

    @Override
    public void absentFile(String path) {
        if (passes(path, false)) {
            super.absentFile(path);
        }
    }

    @Override
    public void addDir(String path, String copyFromPath, long copyFromRevision) {
        if (!passes(path, true)) {
            outside++;
        } else if (isForeign(copyFromPath)) {
            super.addDir(path, null, -1);
            addEntries(path, copyFromPath, copyFromRevision);
        } else {
            super.addDir(path, copyFromPath, copyFromRevision);
        }
    }

    @Override
    public void openDir(String path, long revision) {
        if (passes(path, true)) {
            super.openDir(path, revision);
        } else {
            outside++;
        }
    }

    @Override
    public void changeDirProperty(String name, SVNPropertyValue value) {
        if (outside == 0) {
            super.changeDirProperty(name, value);
        }
    }

    @Override
    public void closeDir() {
        if (outside > 0) {
            outside--;
        } else {
            super.closeDir();
        }
    }

    @Override
    public void addFile(String path, String copyFromPath, long copyFromRevision) {
        if (passes(path, false)) {
            if (isForeign(copyFromPath)) {
                addSourceFile(path, copyFromPath, copyFromRevision, true);
            } else {
                super.addFile(path, copyFromPath, copyFromRevision);
            }
        }
    }

    @Override
    public void openFile(String path, long revision) {
        if (passes(path, false)) {
            super.openFile(path, revision);
        }
    }

    @Override
    public void changeFileProperty(String path, String name, SVNPropertyValue value) {
        if (passes(path, false)) {
            super.changeFileProperty(path, name, value);
        }
    }

    @Override
    public void closeFile(String path, String textChecksum) {
        if (passes(path, false)) {
            super.closeFile(path, textChecksum);
        }
    }

    @Override
    public void applyTextDelta(String path, String baseChecksum) {
        if (passes(path, false)) {
            super.applyTextDelta(path, baseChecksum);
        }
    }

    @Override
    public OutputStream textDeltaChunk(String path, SVNDiffWindow diffWindow) {
        return passes(path, false) ? super.textDeltaChunk(path, diffWindow) : SVNFileUtil.DUMMY_OUT;
    }

    @Override
    public void textDeltaEnd(String path) {
        if (passes(path, false)) {
            super.textDeltaEnd(path);
        }
    }
}
