package TelnoLin;

/**
 * The state of a transport connection: what processes its frames and what it replies with.
 */
class ConnectionState {
    protected final Object frameProcessor;
    protected final Object replyWith;

    ConnectionState(Object frameProcessor, Object replyWith) {
        this.frameProcessor = frameProcessor;
        this.replyWith = replyWith;
    }
}
