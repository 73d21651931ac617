package TelnoLin;

import java.io.FileNotFoundException;

/**
 * Makes the local temp files that a remote file is written to before its upload.
 */
class TempFiles {

    /**
     * A handle of the file at path (its folder made when missing), written from its start or,
     * with append, after what it holds.
     */
    static TempFileHandle create(String path, boolean append) throws FileNotFoundException {
        java.io.File folder = new java.io.File(path).getAbsoluteFile().getParentFile();
        if (folder != null)
            folder.mkdirs();
        return new OutputStreamAdapter(path, append);
    }
}
