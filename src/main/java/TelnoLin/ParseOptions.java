package TelnoLin;

import java.util.ArrayList;

/**
 * Options for parsing a text value: "Name=Value" option strings and the value they apply to.
 * finish() closes the set; later changes fail.
 */
class ParseOptions {

    private final ArrayList<String> options = new ArrayList<String>();

    private boolean enabled;

    private String value;

    private boolean finished;

    void setEnabled(boolean enabled) {
        checkOpen();
        this.enabled = enabled;
    }

    void addOption(String option) {
        checkOpen();
        options.add(option);
    }

    void setValue(String value) {
        checkOpen();
        this.value = value;
    }

    void finish() {
        finished = true;
    }

    private void checkOpen() {
        if (finished)
            throw new IllegalStateException("The parse options are finished.");
    }
}
