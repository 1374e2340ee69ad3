package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Hands on only the edits within one branch and the opening of the directories above it, so that
 * a revision replayed from a location above the branch builds that branch alone. The branch's own
 * deletion is not handed on: a deleted branch goes to the attic, a replaced one starts anew.
 */
public class BranchScopeEditor extends ErrorWrappingEditor {
    /**
     * The branch's path below the repository root.
     */
    private final String root;
    /**
     * How many directories outside the branch are open; edits within them are dropped.
     */
    private int outside;

    public BranchScopeEditor(@NotNull TreeEditSink delegate, @NotNull String root) {
        super(delegate);
        this.root = root;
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
        if (passes(path, false) && !PathUtil.stripLeadingSlash(path).equals(root)) {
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
        if (passes(path, true)) {
            super.addDir(path, copyFromPath, copyFromRevision);
        } else {
            outside++;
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
            super.addFile(path, copyFromPath, copyFromRevision);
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
