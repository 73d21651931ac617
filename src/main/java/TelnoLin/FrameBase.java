package TelnoLin;

/**
 * A QUIC frame (RFC 9000, section 19): its type code and its fields. write emits the type and the
 * fields; read reads the fields only, the caller having read the type to choose the frame.
 */
abstract class FrameBase {
	public int frameType;

	public abstract void read(FrameBuffer buffer);

	public abstract void write(FrameBuffer buffer);
}
