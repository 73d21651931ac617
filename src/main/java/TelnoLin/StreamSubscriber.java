package TelnoLin;

/**
 * Channel that forwards data read from a stream to a listener.
 */
class StreamSubscriber extends ChannelBase {
    DataListener listener = null;

    public StreamSubscriber(Object fbuffer, Object poller) {
        super(fbuffer, poller);
    }

    /**
     * Sets the specified listener.
     */
    public void setListener(DataListener listener) {
        // Reading is on only while a listener is set; passing null stops it.
        this.listener = listener;
        ((StreamControl) this).setReading(this.listener != null);
    }

    /**
     * Clears the currently set listener.
     */
    public void clearListener() {
        // Cancels pending work before the listener is removed.
        cancel();
        setListener((DataListener) null);
    }

    @Override
    protected void onData(byte[] data, String url, long offset, int size) {
        // Data arriving with no listener is dropped; url, offset and size are ignored.
        if (listener != null) listener.receive(data);
    }
}
