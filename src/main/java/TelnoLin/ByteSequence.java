package TelnoLin;

/**
 * A byte array that a chunk can hold and that can be given new contents.
 */
public class ByteSequence {
	private byte[] bytes;

	public ByteSequence(int capacity) {
		bytes = new byte[capacity];
	}

	/**
	 * Takes the array itself, not a copy.
	 */
	public void assign(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
