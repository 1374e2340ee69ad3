package norterex;

/**
 * Stand-in for the dispatcher of file nodes: it hands file calls to the sink as DIRECTORY does and
 * leaves directory calls out.
 */
class FileDispatcherStub extends DirectoryFileDispatcher {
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
}
