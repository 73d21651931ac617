package TelnoLin;

import java.io.File;

/**
 * Small helpers of the storage layer.
 */
final class FileSystemUtil {

    private FileSystemUtil() {
    }

    /**
     * True for handlers whose paths are URIs ('/'-separated, not on the local file system).
     */
    static boolean isUriBased(SourceHandler handler) {
        return handler != SourceHandlers.DEFAULT && handler != SourceHandlers.LOCAL_FILE;
    }

    /**
     * The listing result of a path that does not exist: empty.
     */
    static FileResult notFound() {
        return new FileResult();
    }

    static String toUriPath(String path) {
        return path == null ? null : path.replace(File.separatorChar, '/');
    }

    /**
     * Matches a file name against a comma-separated list of masks, without regard to case. A mask
     * with '*' or '?' is a wildcard pattern ("*.parquet"); any other mask is an extension, with or
     * without its dot ("parquet", ".parquet"). An empty list gives ifEmpty.
     */
    static boolean matchesMask(String fileName, String masks, boolean ifEmpty) {
        if (StringUtils.isEmpty(masks))
            return ifEmpty;
        String name = fileName.toLowerCase();
        for (String mask : masks.toLowerCase().split(",")) {
            mask = mask.trim();
            if (mask.isEmpty())
                continue;
            if (mask.indexOf('*') >= 0 || mask.indexOf('?') >= 0) {
                if (StringUtils.matchesWildcard(name, mask, false))
                    return true;
            } else if (name.endsWith(mask.startsWith(".") ? mask : "." + mask)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The table name of a file: its name without the extension.
     */
    static String tableName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
