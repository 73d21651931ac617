package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A local file that a download or an upload writes (OutputStreamAdapter): written in order,
 * read and sought only where isSeekable says so.
 */
interface TempFileHandle {

    enum SeekMode { BEGIN, CURRENT, END }

    boolean isSeekable();

    void seek(long pos, SeekMode mode) throws IOException;

    /**
     * Reads up to length bytes; -1 at the end.
     */
    int read(byte[] data, int offset, int length) throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    void close() throws IOException;

    void flush() throws IOException;

    /**
     * A stream that writes through write(byte[], int, int).
     */
    default OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                TempFileHandle.this.write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                TempFileHandle.this.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                TempFileHandle.this.flush();
            }
        };
    }
}
