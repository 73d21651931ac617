package TelnoLin;

import java.util.ArrayList;

/**
 * The files of one job and what is done with each; FileBatchProcessor drives it.
 */
interface FileSource {

    ArrayList<WriteSpec> prepareFiles(ActionContext context) throws ActionException;

    /**
     * Returns false when the file is not done yet; it is then called again for the same file.
     */
    boolean processFile(ActionContext context, WriteSpec writeSpec, String path) throws ActionException;

    void handleError(ActionContext context, WriteSpec writeSpec, ActionException ex, FileFailure when)
            throws ActionException;
}
