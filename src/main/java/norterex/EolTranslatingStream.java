/*
 * Wraps an input stream in SVNKit's translator so that line endings come out in one style. Each
 * read and close goes to that translator.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.internal.wc.admin.SVNTranslatorInputStream;

/**
 * An InputStream that translates EOLs as specified by the EOL style.
 */
public class EolTranslatingStream extends InputStream {

    private final SVNTranslatorInputStream translator;

    public EolTranslatingStream(InputStream in, EolStyle eolStyle) {
        // Only LF picks the LF bytes; any other style, null included, gives CRLF.
        byte[] eol = (eolStyle == EolStyle.LF) ? SVNProperty.EOL_LF_BYTES : SVNProperty.EOL_CRLF_BYTES;
        translator = new SVNTranslatorInputStream(in, eol, true, null, true);
    }

    @Override
    public int read() throws IOException {
        return translator.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return translator.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return translator.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        translator.close();
    }

}
