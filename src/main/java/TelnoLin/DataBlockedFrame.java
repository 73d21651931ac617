/*
 * Holds the maximum-data value of a DATA_BLOCKED frame (type code 20) and converts it to and from
 * a FrameBuffer as a variable-length integer.
 */
package TelnoLin;

class DataBlockedFrame extends FrameBase {
    public long maxData;

    public DataBlockedFrame() {
        frameType = 20;
    }
    
    public DataBlockedFrame(long maxData) {
        frameType = 20;
        this.maxData = maxData;
    }

    @Override
    public void read(FrameBuffer buffer) {
        maxData = buffer.readVarLong();
    }

    @Override
    public void write(FrameBuffer buffer) {
        // read consumes only the value, while write emits the type code 20 before it.
        buffer.writeVarInt(20);
        buffer.writeVarLong(maxData);
    }

    @Override
    public String toString() {
        return "DATA_BLOCKED: (Maximum Data: " + maxData + ")";
    }
}
