package TelnoLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A local file that a download or an upload writes; the stream is opened on first use.
 */
class TempFileHandle {

    private final String path;

    private final boolean append;

    private OutputStream out;

    TempFileHandle(String path, boolean append) {
        this.path = path;
        this.append = append;
    }

    public OutputStream getOutputStream() throws IOException {
        if (out == null)
            out = new FileOutputStream(path, append);
        return out;
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
