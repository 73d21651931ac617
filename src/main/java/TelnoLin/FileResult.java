package TelnoLin;

import java.util.ArrayList;

/**
 * The entries that FileWriter.statFile lists under a path; empty when the path is not found.
 */
class FileResult extends ArrayList<WriteSpec> {

    private static final long serialVersionUID = 1L;

    /**
     * True when it lists all levels below the path, not only the first.
     */
    boolean recursive;
}
