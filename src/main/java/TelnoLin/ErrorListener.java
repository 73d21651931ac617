package TelnoLin;

/**
 * Receives error events.
 */
interface ErrorListener {
    void onError(int errorCode, String errorMessage);
}
