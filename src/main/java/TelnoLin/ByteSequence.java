package TelnoLin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A byte array that a chunk can hold and that can be given new contents, or that grows as bytes are
 * appended (toByteArray gives the appended ones).
 */
public class ByteSequence {
	private byte[] bytes;
	private int length;

	public ByteSequence(int capacity) {
		bytes = new byte[capacity];
	}

	/**
	 * The UTF-8 bytes of text.
	 */
	public ByteSequence(String text) {
		this(text.getBytes(StandardCharsets.UTF_8));
	}

	public ByteSequence(byte[] bytes) {
		assign(bytes);
	}

	public void append(byte b) {
		if (length == bytes.length)
			bytes = Arrays.copyOf(bytes, Math.max(16, length * 2));
		bytes[length++] = b;
	}

	public void appendAll(byte[] more) {
		for (byte b : more)
			append(b);
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(bytes, length);
	}

	/**
	 * Takes the array itself, not a copy.
	 */
	public void assign(byte[] bytes) {
		this.bytes = bytes;
		this.length = bytes.length;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
