package TelnoLin;

/**
 * The base of what handles error events, given its listener and the object it serves.
 */
abstract class ErrorEventBase {
    protected final Object listener;
    protected final Object base;

    protected ErrorEventBase(Object listener, Object base) {
        this.listener = listener;
        this.base = base;
    }

    public abstract void onError(int errorCode, String errorMessage);
}
