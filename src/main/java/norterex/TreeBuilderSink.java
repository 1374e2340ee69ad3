/*
 * Target of tree-building calls. In DeltaTreeEditor, enter and leave calls bracket each directory
 * and file, and deleteEntry and addEntry act within the entered directory. writeChunk receives
 * delta output for the entered file, and getId supplies the id whose blob is the delta base.
 * setBaseId gives the commit the build starts from.
 */
package norterex;

import java.io.InputStream;

import org.tmatesoft.svn.core.SVNPropertyValue;

public interface TreeBuilderSink {
	/**
	 * exists and isNew are passed as (false, true) for additions and (false, false) for opened
	 * directories by DeltaTreeEditor.
	 */
	void enterDir(String path, boolean exists, boolean isNew);

	void leaveDir();

	void enterFile(String path, boolean exists, boolean isNew);

	void leaveFile();

	void deleteEntry(String name);

	void setBaseId(CachedRevision id);

	void addEntry(PropertyBag entry);

	CachedRevision getId();

	void flush();

	void writeChunk(byte[] buffer, int offset, int length);

	void writeStream(InputStream stream, long length);

	boolean hasChanges();

	void addNode(BranchSpec branch, long revision, String copyPath, long copyRevision);

	void setFileProperty(String name, SVNPropertyValue value);

	void setDirProperty(String name, SVNPropertyValue value);

	void setEntryRequest(EntryRequest request);

	void setEmptyRoot(boolean emptyRoot);

	void closeRoot();

	void finish();

	PropertyValueHolder getProperties();
}
