/*
 * Lets a subclass override only the events it needs. Each callback here, for branch nodes,
 * directories, files, properties and text deltas, does nothing.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * A base implementation of {@code TreeEditSink} that ignores all events.
 */
public abstract class EmptyEditor implements TreeEditSink {

    public EmptyEditor() {
    }

    @Override
    public void targetRevision(long revision) {
    }

    @Override
    public void openRoot(long revision) {
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
    }

    @Override
    public void absentDir(@NotNull String path) {
    }

    @Override
    public void absentFile(@NotNull String path) {
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
    }

    @Override
    public void closeDir() {
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
    }

    /**
     * Declares EditException, but this body never throws it.
     */
    @Override
    public void closeFile(@NotNull String path, @Nullable String checksum) throws EditException {
    }

    /**
     * Every subclass that does not override this reports null commit info from closeEdit.
     */
    @Override
    public SVNCommitInfo closeEdit() {
        return null;
    }

    @Override
    public void addNode(@NotNull BranchSpec branch, @Nullable String copyPath, long copyRevision) {
    }

    @Override
    public void openNode(@NotNull BranchSpec branch, long revision) {
    }

    @Override
    public void finishNode() {
    }

    @Override
    public void closeNode(@NotNull BranchSpec branch) {
    }

    @Override
    public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
    }

    /**
     * Returns null, so without an override there is no stream for delta windows to be written to.
     */
    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        return null;
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
    }

    @Override
    public void abortEdit() {
    }

    @Override
    public void finishEdit() {
    }
}
