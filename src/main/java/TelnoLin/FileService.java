package TelnoLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files a script run reaches ("file.service"): the local file system.
 */
public class FileService {

    /**
     * The file's modification time in milliseconds; a missing file is an error.
     */
    public long lastModified(String path) throws IOException {
        File f = new File(path);
        if (!f.exists())
            throw new FileNotFoundException(path);
        return f.lastModified();
    }

    /**
     * Opens a file to read (mode "r").
     */
    public InputStream open(String path, String mode, boolean append) throws IOException {
        return new FileInputStream(path);
    }

    /**
     * Opens a file to write, making its folder when missing.
     */
    public OutputStream create(String path, boolean append) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        return new FileOutputStream(f, append);
    }
}
