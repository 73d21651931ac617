/*
 * Maps each WriteSpec's name to a file under one root folder, and from there reports its status,
 * lists folder entries, copies files in and out, and deletes them. The job and the root are fixed
 * at construction and shared by every call. Listing walks the folder tree in sorted order; folders
 * are always listed, and files only when they pass the job's IncludeFiles and ExcludeFiles masks.
 * write(spec) copies a local file into the job's temp file, and write(spec, content) stores a
 * stream as a local file.
 */
package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The FileWriter of the local file system. The names in its WriteSpecs are relative to the folder
 * that holds the job's path, and so are the names of the entries it lists.
 */
class LocalFileWriter implements FileWriter {

    private final FileWriteJob job;

    private final String root;

    LocalFileWriter(FileWriteJob job) {
        this.job = job;
        // Computed once, so every resolve joins its name under the same folder even if the job's
        // path changes later.
        this.root = PathUtil.getParentPath(job.getPath());
    }

    private String nameOf(WriteSpec spec) {
        // A spec without a name stands for the job's own file.
        return spec.getName() == null ? job.getFileName() : spec.getName();
    }

    private File resolve(WriteSpec spec) {
        return new File(PathUtil.joinPath(root, nameOf(spec), File.separator));
    }

    @Override
    public FileStatus status(WriteSpec spec) {
        File file = resolve(spec);
        // The directory test comes first, so a folder reports DIRECTORY; a path that does not
        // exist reports NOT_FOUND.
        return new FileStatus(file.isDirectory() ? FileStatus.Kind.DIRECTORY
                : file.exists() ? FileStatus.Kind.FILE : FileStatus.Kind.NOT_FOUND);
    }

    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        // Only a recursive job descends below the folder; a missing DirectoryRetrievalDepth gives
        // -1, no limit. Otherwise 0 lists just the folder's direct entries.
        return list(spec, PathUtil.isRecursive(job) ? job.getInt("DirectoryRetrievalDepth", -1) : 0);
    }

    @Override
    public ArrayList<WriteSpec> listDefault(WriteSpec spec) {
        return list(spec, 0);
    }

    /**
     * depth is the number of folder levels to descend below the spec's folder; -1 is no limit.
     */
    private FileResult list(WriteSpec spec, int depth) {
        FileResult result = new FileResult();
        File dir = resolve(spec);
        // A spec naming a plain file or a missing path gives an empty result. The prefix keeps
        // entry names relative to the root, the same way resolve reads them.
        if (dir.isDirectory())
            addEntries(result, dir, PathUtil.ensureTrailingSlash(nameOf(spec), ""), depth);
        return result;
    }

    private void addEntries(FileResult result, File dir, String prefix, int depth) {
        File[] children = dir.listFiles();
        // listFiles gives null when the folder can't be read, and the folder then adds nothing.
        if (children == null)
            return;
        // Sorting by path makes the listing order the same from run to run.
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                result.add(entry(child, name, false));
                // With depth 1 the children's own entries are listed and recursion stops one level
                // further down. A negative depth only falls further (-1, -2, ...) and never
                // reaches 0, so it has no limit.
                if (depth != 0)
                    addEntries(result, child, name + "/", depth - 1);
            } else if (FileSystemUtil.matchesMask(child.getName(), job.get("IncludeFiles"), true)
                    && !FileSystemUtil.matchesMask(child.getName(), job.get("ExcludeFiles"), false)) {
                // The masks are tested against the bare file name, not the prefixed path, and only
                // files are filtered by them.
                result.add(entry(child, name, true));
            }
        }
    }

    private WriteSpec entry(File file, String name, boolean isFile) {
        WriteSpec spec = new WriteSpec(job.getType(), name, file.getName(), isFile);
        long createdAt = -1;
        try {
            // Both times are in whole seconds. For example, 1700000000999 ms becomes 1700000000.
            createdAt = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis() / 1000;
        } catch (IOException ex) {
            // the file system keeps no creation time: -1, as ListFiles documents
        }
        spec.setTimes(file.lastModified() / 1000, createdAt);
        // Folders get no size.
        if (isFile)
            spec.setSize(file.length());
        return spec;
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        try {
            // Reads the local file into the job's temp file; an I/O failure surfaces as the
            // wrapped ActionException.
            Files.copy(resolve(spec).toPath(), job.getTempFile().getOutputStream());
        } catch (IOException ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        try {
            // Without REPLACE_EXISTING, Files.copy would throw when the target already exists.
            Files.copy(content, resolve(spec).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    @Override
    public OperationResult deleteItem(WriteSpec spec) {
        File file = resolve(spec);
        // File.delete fails on a missing file or a non-empty folder; that is reported as a failed
        // result and not thrown.
        return file.delete() ? OperationResult.ok()
                : OperationResult.failed(Messages.operationError("The file {0} could not be deleted.", file.getPath()));
    }

    /**
     * The local writer holds nothing open between calls.
     */
    @Override
    public void close() {
    }
}
