/*
 * A comparable tree node with a path and a kind that can open, close and apply itself against a
 * TreeEditSink.
 */
package norterex;

public interface EditableNode extends Comparable {
	String getPath();

	boolean isFile();

	boolean isDirectory();

	void open(TreeEditSink sink, long base);

	void close(TreeEditSink sink);

	void apply(TreeEditSink sink, String checksum) throws EditException;
}
