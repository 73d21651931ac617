package TelnoLin;

/**
 * A file listed by a DirectoryService.
 */
public class FileEntry {

    public final String path;

    public FileEntry(String path) {
        this.path = path;
    }
}
