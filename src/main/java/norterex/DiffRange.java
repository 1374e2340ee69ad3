package norterex;

import org.eclipse.jgit.diff.RawText;

/**
 * A range of lines of a diff, from start (inclusive) to end (exclusive).
 */
public record DiffRange(int start, int end) {
    /**
     * Sets JGit's binary check, which the isBinary helpers of GitRepository use, to read the
     * first 8000 bytes, as Git's own check does.
     */
    public static void install() {
        RawText.setBufferSize(8000);
    }
}
