/*
 * Forwards file-writer calls to another writer. An implementer supplies only getDelegate; each
 * default method passes its arguments to the delegate and returns the delegate's result unchanged.
 */
package TelnoLin;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A FileWriter that wraps another: each call it doesn't override goes to the delegate, but
 * removeItem, which goes through the wrapper's own deleteItem.
 */
interface DelegatingFileWriter extends FileWriter {

    /**
     * Called again on every forwarded call, so it must return a non-null writer each time, and
     * each call goes to whichever writer it returns at that moment.
     */
    FileWriter getDelegate();

    @Override
    default FileStatus status(WriteSpec spec) throws ActionException {
        return getDelegate().status(spec);
    }

    @Override
    default FileResult statFile(WriteSpec spec) throws ActionException {
        return getDelegate().statFile(spec);
    }

    @Override
    default ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException {
        return getDelegate().listDefault(spec);
    }

    @Override
    default void write(WriteSpec spec) throws ActionException {
        getDelegate().write(spec);
    }

    @Override
    default void write(WriteSpec spec, InputStream content) throws ActionException {
        getDelegate().write(spec, content);
    }

    /**
     * An implementer that overrides this method changes deletion for its own callers; the delegate
     * is then reached only if the override calls it.
     */
    @Override
    default OperationResult deleteItem(WriteSpec spec) throws ActionException {
        return getDelegate().deleteItem(spec);
    }

    @Override
    default void flush() {
        getDelegate().flush();
    }

    @Override
    default void close() {
        getDelegate().close();
    }
}
