/*
 * Forwards each add, open and close of an editable node to the matching TreeEditSink call, passing
 * on the node's path and the given copy source, revision or checksum. Before forwarding, each
 * method checks with Casts.require that the node is a directory or a file as the call requires,
 * with a message naming the node's path.
 */
package norterex;

class DirectoryFileDispatcher implements NodeKindDispatcher {
	@Override
	public boolean addDirectory(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision) {
		Casts.require(node.isDirectory(), node.getPath() + " is not a directory");
		sink.addDir(node.getPath(), copyPath, copyRevision);
		// Every add and open in this dispatcher returns false.
		return false;
	}

	@Override
	public boolean openDirectory(TreeEditSink sink, EditableNode node, long revision) {
		Casts.require(node.isDirectory(), node.getPath() + " is not a directory");
		sink.openDir(node.getPath(), revision);
		return false;
	}

	@Override
	public void closeDirectory(TreeEditSink sink, EditableNode node) throws EditException {
		Casts.require(node.isDirectory(), node.getPath() + " is not a directory");
		sink.closeDir();
	}

	@Override
	public boolean addFile(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision) {
		Casts.require(node.isFile(), node.getPath() + " is not a file");
		sink.addFile(node.getPath(), copyPath, copyRevision);
		return false;
	}

	@Override
	public boolean openFile(TreeEditSink sink, EditableNode node, long revision) {
		Casts.require(node.isFile(), node.getPath() + " is not a file");
		sink.openFile(node.getPath(), revision);
		return false;
	}

	@Override
	public void closeFile(TreeEditSink sink, EditableNode node, String checksum) throws EditException {
		Casts.require(node.isFile(), node.getPath() + " is not a file");
		// The checksum goes to the sink unchanged.
		sink.closeFile(node.getPath(), checksum);
	}
}
