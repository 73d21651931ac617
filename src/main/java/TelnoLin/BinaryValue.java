package TelnoLin;

/**
 * Bytes of a Thrift binary field, such as the min and max of column statistics.
 */
public class BinaryValue {
	public final byte[] bytes;

	public BinaryValue(byte[] bytes) {
		this.bytes = bytes;
	}
}
