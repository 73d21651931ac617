/*
 * Copies every byte written into memory and also passes it on to the wrapped stream when there is
 * one. commit() then stores that whole copy, either under the dependency's cache key or in a file
 * created through the context's file service. A copy only holds what was written before commit
 * runs.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes a script's output on and keeps a copy; commit() stores the copy in the cache file or
 * under the cache key.
 */
public class CacheOutputStream extends OutputStream {

    private final OutputStream out;
    private final CacheDependency dependency;
    private final ScriptContext context;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public CacheOutputStream(OutputStream out, CacheDependency dependency, ScriptContext context) {
        this.out = out;
        this.dependency = dependency;
        this.context = context;
    }

    @Override
    public void write(int b) throws IOException {
        // A null out is allowed: the bytes are then only kept in the copy.
        if (out != null)
            out.write(b);
        copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (out != null)
            out.write(b, off, len);
        copy.write(b, off, len);
    }

    public void commit() throws IOException {
        // A dependency built from a key, minutes and priority has a null path, so its output goes
        // to the in-memory store.
        if (dependency.path == null) {
            CacheSupport.store(dependency.key, copy.toByteArray());
            return;
        }
        FileService files = (FileService) context.getService("file.service");
        // try-with-resources closes the file even if writing the copy fails.
        try (OutputStream file = files.create(dependency.path, false)) {
            copy.writeTo(file);
        }
    }
}
