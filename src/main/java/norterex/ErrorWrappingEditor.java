/*
 * Adapts a TreeEditSink to SVNKit's ISVNEditor. Each callback is forwarded to the delegate. addDir
 * and addFile first normalize a non-null copy-from path. A ConfigException or IOException from the
 * delegate is turned into an SVNKit error by handleError. Callers driving this editor therefore
 * see only SVNKit exception types for those failures.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jgit.errors.CancelledException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNErrorManager;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;
import org.tmatesoft.svn.util.SVNLogType;

public class ErrorWrappingEditor implements ISVNEditor {
	private final TreeEditSink delegate;

	public ErrorWrappingEditor(TreeEditSink delegate) {
		this.delegate = delegate;
	}

	@Override
	public void targetRevision(long revision) {
		try {
			// the dead throws let the catch clauses compile for exceptions the delegate does not declare
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// A failure here is reported as an SVNKit error rather than the delegate's own
			// exception.
			delegate.targetRevision(revision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void openRoot(long revision) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// Same forwarding and error mapping as targetRevision; every method below follows it.
			delegate.openRoot(revision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void deleteEntry(String path, long revision) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// The revision is passed through untouched; the delegate decides what deletion at that
			// revision means.
			delegate.deleteEntry(path, revision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void absentDir(String path) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.absentDir(path);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void absentFile(String path) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.absentFile(path);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void addDir(String path, String copyFromPath, long copyFromRevision) {
		// Only a non-null copy-from path is normalized; a plain addition passes null straight
		// through.
		if (copyFromPath != null)
			copyFromPath = PathUtil.normalizePath(copyFromPath);

		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// The delegate receives the normalized copy path together with the original copy
			// revision.
			delegate.addDir(path, copyFromPath, copyFromRevision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void openDir(String path, long revision) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.openDir(path, revision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void changeDirProperty(String name, SVNPropertyValue value) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.changeDirProperty(name, value);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void closeDir() {
		try {
			if (false)
				throw (IOException) null;
			// Only the IOException dead throw appears here; the catch clauses still map both
			// exception types.
			delegate.closeDir();
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void addFile(String path, String copyFromPath, long copyFromRevision) {
		// Normalized the same way as in addDir, so directory and file copies reach the sink in one
		// path form.
		if (copyFromPath != null)
			copyFromPath = PathUtil.normalizePath(copyFromPath);

		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.addFile(path, copyFromPath, copyFromRevision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void openFile(String path, long revision) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.openFile(path, revision);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void changeFileProperty(String path, String name, SVNPropertyValue value) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.changeFileProperty(path, name, value);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void closeFile(String path, String textChecksum) {
		try {
			if (false)
				throw (IOException) null;
			// The checksum is passed unchanged to the delegate.
			delegate.closeFile(path, textChecksum);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public SVNCommitInfo closeEdit() {
		try {
			if (false)
				throw (IOException) null;
			// The delegate's commit info is returned when it succeeds.
			return delegate.closeEdit();
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
		// Reached only if handleError returns without throwing; callers then receive null.
		return null;
	}

	@Override
	public void abortEdit() {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// An abort is forwarded like any other call, and its failures are mapped the same way.
			delegate.abortEdit();
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public void applyTextDelta(String path, String baseChecksum) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.applyTextDelta(path, baseChecksum);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	@Override
	public OutputStream textDeltaChunk(String path, SVNDiffWindow diffWindow) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			// The delegate's stream receives the window data; null is returned only if handleError
			// returns.
			return delegate.textDeltaChunk(path, diffWindow);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
		return null;
	}

	@Override
	public void textDeltaEnd(String path) {
		try {
			if (false)
				throw (ConfigException) null;
			if (false)
				throw (IOException) null;
			delegate.textDeltaEnd(path);
		} catch (ConfigException ex) {
			handleError(ex);
		} catch (IOException e) {
			handleError(e);
		}
	}

	/**
	 * A CancelledException becomes an SVNCancelException with the CANCELLED code, so callers can
	 * tell cancelling from failing. Any other exception is passed to SVNErrorManager.error with
	 * the UNKNOWN code and itself as cause. Both happen inside the try, so the catch rethrows the
	 * resulting throwable unchanged and undeclared.
	 */
	protected void handleError(Exception e) {
		try {
			if (e instanceof CancelledException)
				throw new SVNCancelException(SVNErrorMessage.create(SVNErrorCode.CANCELLED, e));

			SVNErrorManager.error(SVNErrorMessage.create(SVNErrorCode.UNKNOWN, e), e, SVNLogType.DEFAULT);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
