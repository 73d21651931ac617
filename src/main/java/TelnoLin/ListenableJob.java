package TelnoLin;

import java.util.List;

/**
 * A job whose state changes are told to listeners.
 */
public interface ListenableJob {

    List<StatusListener> getListeners();
}
