/*
 * Editor callbacks shaped like SVNKit's ISVNEditor, plus node-level calls for branches and a
 * finishEdit hook. ErrorWrappingEditor adapts this interface to ISVNEditor, forwarding each shared
 * callback and mapping delegate failures to SVNKit errors.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public interface TreeEditSink {
	/**
	 * A null copyPath means a plain addition; DeltaTreeEditor then passes -1 instead of
	 * copyRevision.
	 */
	void addNode(@NotNull BranchSpec branch, @Nullable String copyPath, long copyRevision);

	void openNode(@NotNull BranchSpec branch, long revision);

	void finishNode();

	void closeNode(@NotNull BranchSpec branch);

	void targetRevision(long revision);

	void openRoot(long revision);

	void deleteEntry(@NotNull String path, long revision);

	void absentDir(@NotNull String path);

	void absentFile(@NotNull String path);

	void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

	void openDir(@NotNull String path, long revision);

	void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value);

	/**
	 * The close calls and closeEdit are the only ones declaring EditException.
	 */
	void closeDir() throws EditException;

	void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

	void openFile(@NotNull String path, long revision);

	void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value);

	void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditException;

	SVNCommitInfo closeEdit() throws EditException;

	void abortEdit();

	void applyTextDelta(@NotNull String path, @Nullable String baseChecksum);

	/**
	 * Returns the stream that receives this window's reconstructed bytes.
	 */
	OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window);

	void textDeltaEnd(@NotNull String path);

	/**
	 * Not part of ISVNEditor; ErrorWrappingEditor does not forward it.
	 */
	void finishEdit();
}
