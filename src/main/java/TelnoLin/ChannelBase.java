package TelnoLin;

/**
 * A channel over a buffer and a poller: it reads while reading is on, cancel turns reading off, and
 * subclasses take the data in onData.
 */
abstract class ChannelBase implements StreamControl {
    protected final Object buffer;
    protected final Object poller;
    protected boolean reading;

    protected ChannelBase(Object buffer, Object poller) {
        this.buffer = buffer;
        this.poller = poller;
    }

    @Override
    public void setReading(boolean reading) {
        this.reading = reading;
    }

    public void cancel() {
        reading = false;
    }

    protected abstract void onData(byte[] data, String url, long offset, int size);
}
