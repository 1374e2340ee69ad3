/*
 * Routes the add, open and close operations for an editable node to a TreeEditSink according to
 * node kind, with shared instances for directory, file and none. Add and open calls return a
 * boolean, and close calls may throw EditException.
 */
package norterex;

public interface NodeKindDispatcher {
	NodeKindDispatcher DIRECTORY = new DirectoryFileDispatcher();
	NodeKindDispatcher FILE = new FileDispatcherStub();
	NodeKindDispatcher NONE = new NoneDispatcherStub();
	boolean addDirectory(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision);

	boolean openDirectory(TreeEditSink sink, EditableNode node, long revision);

	void closeDirectory(TreeEditSink sink, EditableNode node) throws EditException;

	boolean addFile(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision);

	boolean openFile(TreeEditSink sink, EditableNode node, long revision);

	void closeFile(TreeEditSink sink, EditableNode node, String checksum) throws EditException;
}
