/*
 * Write-only TempFileHandle over an OutputStream. Writes, flushes and close go straight to the
 * stream, while the handle reports itself as not seekable, ignores seek, and answers every read
 * with -1 as if at end of data.
 */
package TelnoLin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter implements TempFileHandle {
    OutputStream out;

    /**
     * The path-only constructor appends to an existing file.
     */
    public OutputStreamAdapter(String path) throws FileNotFoundException {
        this(path, true);
    }

    public OutputStreamAdapter(String path, boolean append) throws FileNotFoundException {
        if (append) {
            out = new FileOutputStream(path, true);
        } else {
            out = new FileOutputStream(path, false);
        }
    }

    /**
     * Closing this adapter also closes the given stream.
     */
    public OutputStreamAdapter(OutputStream stream) {
        out = stream;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public void seek(long pos, SeekMode mode) {
        //do nothing
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        return -1;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
