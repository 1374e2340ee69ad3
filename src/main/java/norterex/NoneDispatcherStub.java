package norterex;

/**
 * Stand-in for the dispatcher of nodes of no kind: nothing reaches the sink.
 */
class NoneDispatcherStub extends FileDispatcherStub {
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
