package TelnoLin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the recursive listings of a raw writer (the keys below a folder, all levels) so that no
 * prefix is listed twice: a listing of a folder below one it keeps is answered from it (the
 * ProviderFileWriter above trims it to the depth asked for). An upload drops what it keeps, a
 * delete drops the deleted entry.
 */
class CachedFileWriter implements DelegatingFileWriter {

    private final FileWriter raw;

    private final Map<String, FileResult> listings = new LinkedHashMap<>();

    CachedFileWriter(FileWriter raw) {
        this.raw = raw;
    }

    @Override
    public FileWriter getDelegate() {
        return raw;
    }

    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        String prefix = spec.getName().isEmpty() || spec.getName().endsWith("/") ? spec.getName() : spec.getName() + "/";
        for (Map.Entry<String, FileResult> listing : listings.entrySet()) {
            if (prefix.startsWith(listing.getKey())) {
                FileResult result = new FileResult();
                result.recursive = true;
                for (WriteSpec entry : listing.getValue())
                    if (entry.getName().startsWith(prefix))
                        result.add(entry);
                return result;
            }
        }
        FileResult result = raw.statFile(spec);
        if (result.recursive)
            listings.put(prefix, result);
        return result;
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        listings.clear();
        raw.write(spec, content);
    }

    @Override
    public OperationResult deleteItem(WriteSpec spec) throws ActionException {
        OperationResult result = raw.deleteItem(spec);
        if (result.success)
            for (FileResult listing : listings.values())
                listing.removeIf(entry -> entry.getName().equals(spec.getName()));
        return result;
    }
}
