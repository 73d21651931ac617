/*
 * Buffers strings; drain returns them as an array and empties the buffer, while reset empties it
 * without returning anything.
 */
package TelnoLin;

import java.util.ArrayList;

public class StringCollector implements Resettable {

    private ArrayList<String> strings = new ArrayList<String>();

    public String[] drain() {
        String[] ret = strings.toArray(new String[strings.size()]);
        strings.clear();
        return ret;
    }

    @Override
    public void reset() throws Exception {
        strings.clear();
    }
}
