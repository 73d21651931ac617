package TelnoLin;

/**
 * Makes the local temp files that a remote file is written to before its upload.
 */
class TempFiles {

    /**
     * A handle of the file at path, written from its start or, with append, after what it holds.
     */
    static TempFileHandle create(String path, boolean append) {
        return new TempFileHandle(path, append);
    }
}
