package TelnoLin;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Storage access for one FileWriteJob: probes, lists and reads the paths that its WriteSpecs name.
 * SourceHandler.createWriter makes it; LocalFileWriter serves the local file system.
 */
interface FileWriter {

    FileStatus status(WriteSpec spec) throws ActionException;

    /**
     * Lists the files (and folders) under the spec's folder as the job's IncludeFiles, ExcludeFiles,
     * IncludeSubdirectories and DirectoryRetrievalDepth say.
     */
    FileResult statFile(WriteSpec spec) throws ActionException;

    /**
     * Lists the spec's folder one level deep.
     */
    ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException;

    /**
     * Copies the spec's file into the job's temp file.
     */
    void write(WriteSpec spec) throws ActionException;

    /**
     * Before rows are added to the job's temp file: copies the spec's file (what is there) into it.
     */
    default void writeHeader(WriteSpec spec) throws ActionException {
        write(spec);
    }

    /**
     * Uploads content as the spec's file, replacing what is there.
     */
    void write(WriteSpec spec, InputStream content) throws ActionException;

    /**
     * Deletes the spec's file or (empty) folder; a failure is the result's, not thrown.
     */
    OperationResult deleteItem(WriteSpec spec) throws ActionException;

    /**
     * deleteItem, failing with the result's error.
     */
    default void removeItem(WriteSpec spec) throws ActionException {
        OperationResult result = deleteItem(spec);
        if (!result.success)
            throw result.error;
    }

    /**
     * Writes out what the writer holds back; none of the writers holds anything.
     */
    default void flush() {
    }

    void close();
}
