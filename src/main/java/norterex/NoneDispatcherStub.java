package norterex;

/**
 * Stand-in for the dispatcher of nodes of no kind: nothing reaches the sink.
 */
class NoneDispatcherStub implements NodeKindDispatcher {
    @Override
    public boolean addDirectory(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision) {
        return false;
    }

    @Override
    public boolean openDirectory(TreeEditSink sink, EditableNode node, long revision) {
        return false;
    }

    @Override
    public void closeDirectory(TreeEditSink sink, EditableNode node) {
    }

    @Override
    public boolean addFile(TreeEditSink sink, EditableNode node, String copyPath, long copyRevision) {
        return false;
    }

    @Override
    public boolean openFile(TreeEditSink sink, EditableNode node, long revision) {
        return false;
    }

    @Override
    public void closeFile(TreeEditSink sink, EditableNode node, String checksum) {
    }
}
