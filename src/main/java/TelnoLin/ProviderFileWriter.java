package TelnoLin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the raw writer of a storage whose paths are keys below a root (a bucket): it names the
 * job's files to the raw writer by their keys, names the entries it lists as the job names them
 * (relative to the folder that holds the job's path, or whole when the job's path is the root), and applies
 * IncludeFiles, ExcludeFiles and the depth (DirectoryRetrievalDepth under IncludeSubdirectories,
 * else 0) to its listings: a file deeper than the depth is listed as the folder that holds it.
 */
class ProviderFileWriter implements DelegatingFileWriter {

    private final FileWriter raw;

    private final FileWriteJob job;

    private final String root;

    private final String parent;

    private final boolean whole;

    ProviderFileWriter(FileWriter raw, FileWriteJob job) {
        this.raw = raw;
        this.job = job;
        this.root = PathUtil.getRootPrefix(job.getPath());
        String parentPath = PathUtil.getParentPath(job.getPath());
        this.parent = parentPath == null ? "" : parentPath.substring(root.length());
        this.whole = parentPath == null;
    }

    @Override
    public FileWriter getDelegate() {
        return raw;
    }

    /**
     * The key of a spec's path.
     */
    private String keyOf(WriteSpec spec) {
        String name = spec.getName() == null ? job.getFileName() : spec.getName();
        if (StringUtils.startsWith(name, root, true))
            return name.substring(root.length());
        return parent + name;
    }

    private WriteSpec toRaw(WriteSpec spec) {
        String key = keyOf(spec);
        return new WriteSpec(spec.getHandler(), key, StringUtils.getFileName(key), spec.isFile() && !key.endsWith("/") && !key.isEmpty());
    }

    private WriteSpec fromRaw(WriteSpec entry, String key, boolean file) {
        WriteSpec spec = new WriteSpec(entry.getHandler(), whole ? root + key : key.substring(parent.length()),
                StringUtils.getFileName(PathUtil.stripTrailingSlash(key)), file);
        spec.setTimes(entry.getLastModified(), entry.getCreatedAt());
        spec.setSize(entry.getSize());
        return spec;
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        return raw.status(toRaw(spec));
    }

    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        WriteSpec folder = toRaw(spec);
        return filter(raw.statFile(folder), folder.getName(), PathUtil.isRecursive(job) ? job.getInt("DirectoryRetrievalDepth", -1) : 0);
    }

    @Override
    public ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException {
        WriteSpec folder = toRaw(spec);
        return filter(raw.listDefault(folder), folder.getName(), 0);
    }

    private FileResult filter(ArrayList<WriteSpec> entries, String folder, int depth) {
        String prefix = folder.isEmpty() || folder.endsWith("/") ? folder : folder + "/";
        FileResult result = new FileResult();
        Set<String> folders = new HashSet<>();
        for (WriteSpec entry : entries) {
            String key = entry.getName();
            if (!key.startsWith(prefix) || key.equals(prefix))
                continue;
            String[] levels = PathUtil.stripTrailingSlash(key.substring(prefix.length())).split("/");
            if (depth >= 0 && levels.length - 1 > depth) {
                String sub = prefix + String.join("/", java.util.Arrays.copyOf(levels, depth + 1)) + "/";
                if (folders.add(sub))
                    result.add(fromRaw(new WriteSpec(entry.getHandler(), sub), sub, false));
            } else if (!entry.isFile()) {
                if (folders.add(key))
                    result.add(fromRaw(entry, key, false));
            } else if (FileSystemUtil.matchesMask(entry.getFileName(), job.get("IncludeFiles"), true)
                    && !FileSystemUtil.matchesMask(entry.getFileName(), job.get("ExcludeFiles"), false)) {
                result.add(fromRaw(entry, key, true));
            }
        }
        return result;
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        raw.write(toRaw(spec));
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        raw.write(toRaw(spec), content);
    }

    @Override
    public OperationResult deleteItem(WriteSpec spec) throws ActionException {
        return raw.deleteItem(toRaw(spec));
    }
}
