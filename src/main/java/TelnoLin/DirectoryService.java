package TelnoLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A FileService that also tells files from folders and lists folders.
 */
public class DirectoryService extends FileService {

    /**
     * "dir" for a folder, "file" for a file; a missing path is an error.
     */
    public String getType(String path, String options) throws IOException {
        File f = new File(path);
        if (!f.exists())
            throw new FileNotFoundException(path);
        return f.isDirectory() ? "dir" : "file";
    }

    /**
     * The entries of a folder whose names match the mask (* and ?).
     */
    public FileEntry[] list(String path, String mask, String options) throws IOException {
        File[] files = new File(path).listFiles();
        if (files == null)
            throw new FileNotFoundException(path);
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        for (File f : files)
            if (StringUtils.matchesWildcard(f.getName(), mask, false))
                entries.add(new FileEntry(f.getPath()));
        return entries.toArray(new FileEntry[0]);
    }
}
