package TelnoLin;

/**
 * This class representation a MAX_STREAM_DATA frame.
 */
class MaxStreamDataFrame extends FrameBase {

  /**
   * The stream identifier.
   */
  public long streamId;

  /**
   * The maximum amount of stream data.
   */
  public long maxStreamData;

  /**
   * Constructor.
   */
  public MaxStreamDataFrame() {
    // Both constructors and write() must use the same type code, 17.
    frameType = 17;
  }

  /**
   * Constructor.
   *
   * @param streamId The stream identifier.
   * @param maxData  The maximum amount of stream data.
   */
  public MaxStreamDataFrame(long streamId, long maxData) {
    frameType = 17;
    this.streamId = streamId;
    this.maxStreamData = maxData;
  }

  /**
   * Read from the FrameBuffer.
   *
   * @param frameBuffer The FrameBuffer will be read from.
   */
  @Override
  public void read(FrameBuffer frameBuffer) {
    // The type code is not read here although write() emits it, so the caller must consume it
    // first. The fields are read in the order they are written.
    streamId = frameBuffer.readVarLong();
    maxStreamData = frameBuffer.readVarLong();
  }

  /**
   * Write MAX_STREAM_DATA frame into the FrameBuffer.
   *
   * @param dataBuf The buffer which will be written.
   */
  @Override
  public void write(FrameBuffer dataBuf) {
    dataBuf.writeVarInt(17); //type

    dataBuf.writeVarLong(streamId);
    dataBuf.writeVarLong(maxStreamData);
  }

  /**
   * Return a string representation of MAX_STREAM_DATA.
   */
  @Override
  public String toString() {
    return "MAX_STREAM_DATA: (StreamID: " + streamId +
        ", MaxStreamData: " + maxStreamData + ")";
  }

}
