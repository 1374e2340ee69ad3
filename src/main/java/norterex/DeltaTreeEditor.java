/*
 * Turns tree-edit callbacks into calls on a TreeBuilderSink so the sink builds a new tree.
 * Directory and file paths arrive with a leading slash, which is stripped before the sink enters
 * or deletes them. Opening a node resolves the branch revision to a base commit. An added path
 * with a copy source is built as a whole subtree by a separate EditStackBuilder and inserted as
 * one entry. Text deltas are applied against the blob the sink identifies as current, and the new
 * bytes stream back into the sink; targetRevision must come before any node call, because its
 * value is passed to every sink.addNode.
 */
package norterex;

import java.io.OutputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDeltaProcessor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class DeltaTreeEditor extends EmptyEditor {
	private final SvnMirror repository;
	private final SyncOptions remote;
	private final PathFilter pathFilter;
	private final TreeBuilderSink sink;
	/**
	 * Target revision stored by targetRevision and handed to sink.addNode; it stays 0 until that
	 * call.
	 */
	private long revision;
	private final boolean useProperties;
	private final boolean useIgnores;
	private final boolean useAttributes;
	private final boolean usePathMatcher;
	/**
	 * One processor serves every file, so per file the calls must run applyTextDelta, then
	 * textDeltaChunk for each window, then textDeltaEnd, since it holds the current delta's state.
	 */
	private final SVNDeltaProcessor deltaProcessor = new SVNDeltaProcessor();

	public DeltaTreeEditor(TreeBuilderSink sink, SvnMirror repository, SyncOptions remote, PathFilter pathFilter, boolean useProperties, boolean useIgnores, boolean useAttributes, boolean usePathMatcher) {
		this.repository = repository;
		this.remote = remote;
		this.pathFilter = pathFilter;
		this.sink = sink;
		this.useProperties = useProperties;
		this.useIgnores = useIgnores;
		this.useAttributes = useAttributes;
		this.usePathMatcher = usePathMatcher;
	}

	@Override
	public void targetRevision(long revision) {
		this.revision = revision;
	}

	@Override
	public void openNode(@NotNull BranchSpec branch, long revision) {
		// Looks the revision up in the branch ref's history; the result is null when nothing
		// resolves.
		CachedRevision revisionId = remote.lookup(branch.getRef()).resolve(revision);

		// The node is registered with the sink first, with no copy source, before any base commit
		// is known.
		sink.addNode(branch, this.revision, null, revision);

		// setBaseId is called only when the revision resolved; otherwise the sink is not given a
		// base.
		if (revisionId != null) {
			CachedRevision commitId = repository.resolveCommit(revisionId);
			sink.setBaseId(commitId);
		}
	}

	@Override
	public void addNode(@NotNull BranchSpec branch, @Nullable String copyPath, long copyRevision) {
		// Without a copy path the copy revision is replaced by -1, so a leftover revision number
		// never reaches the sink.
		sink.addNode(branch, revision, copyPath, copyPath == null ? -1 : copyRevision);
	}

	@Override
	public void finishNode() {
	}

	@Override
	public void closeNode(@NotNull BranchSpec branch) {
		super.closeNode(branch);
	}

	@Override
	public void deleteEntry(@NotNull String path, long revision) {
		final String name = PathUtil.stripLeadingSlash(path);
		sink.deleteEntry(name);
	}

	@Override
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		final String name = PathUtil.stripLeadingSlash(path);
		addSubtree(name, copyFromPath, copyFromRevision);
		// addSubtree runs first so a copied entry is already in the current directory; the sink
		// then enters it with exists false and isNew true.
		sink.enterDir(name, false, true);
	}

	@Override
	public void openDir(@NotNull String path, long revision) {
		final String name = PathUtil.stripLeadingSlash(path);
		// An opened directory passes false for both exists and isNew.
		sink.enterDir(name, false, false);
	}

	@Override
	public void closeDir() {
		sink.leaveDir();
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		final String name = PathUtil.stripLeadingSlash(path);
		addSubtree(name, copyFromPath, copyFromRevision);
		sink.enterFile(name, false, true);
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		final String name = PathUtil.stripLeadingSlash(path);
		// Unlike openDir, an opened file passes exists true and isNew false.
		sink.enterFile(name, true, false);
	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
		// The path argument is not forwarded; the sink receives only the name and value.
		sink.setFileProperty(name, value);
	}

	@Override
	public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
		sink.setDirProperty(name, value);
	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String textChecksum) {
		// The text checksum is not passed on or compared.
		sink.leaveFile();
	}

	/**
	 * The delta applies to the entered file's content in the sink, and the new content goes to
	 * the sink's writeChunk.
	 */
	@Override
	public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
		// The base content is the blob for the id the sink currently holds, so the sink must
		// already have entered the file.
		deltaProcessor.applyTextDelta(repository.openBlob(sink.getId()), new OutputStream() {
			@Override
			public void write(int b) {
				// A single byte is wrapped in a one-byte array so all output reaches the sink
				// through writeChunk.
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				sink.writeChunk(b, off, len);
			}
		}, false);
	}

	@Override
	@SneakyThrows
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
		// The processor writes the window's output into the stream given in applyTextDelta;
		// SneakyThrows lets its checked exception escape undeclared.
		return deltaProcessor.textDeltaChunk(window);
	}

	@Override
	public void textDeltaEnd(@NotNull String path) {
		// Flushes the rest of the delta to the sink; the checksum the processor returns is
		// discarded.
		deltaProcessor.textDeltaEnd();
	}

	/**
	 * Builds a separate frame stack from the copy source branch at the copy revision, with no base
	 * branch. The resulting node, a directory or a file, is then renamed to the target path and
	 * added as an entry.
	 */
	private void addSubtree(String path, String copyFromPath, long copyFromRevision) {
		// A plain addition with no copy source adds nothing here; the caller's enterDir or
		// enterFile handles it.
		if (copyFromPath == null)
			return;

		// A fresh builder with this editor's filter and flags reads the copy source independently
		// of the edit in progress.
		EditStackBuilder builder = new EditStackBuilder(repository, remote, pathFilter, useProperties, useIgnores, useAttributes, usePathMatcher);
		// The copy path is converted to remote form; a null base branch with revision -1 means
		// there is no base to start from.
		EditFrame frame = builder.startBranch(null, -1, remote.toRemotePath(copyFromPath), copyFromRevision);
		frame.close();
		PropertyBag node = frame.getNode();
		frame.enter(null);
		node.setName(path);
		sink.addEntry(node);
	}
}
