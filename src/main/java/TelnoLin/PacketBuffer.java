package TelnoLin;

import java.util.Arrays;

/**
 * A growable buffer of big-endian packet fields, written at the end and read from a position.
 */
public class PacketBuffer {

	private byte[] data;
	private int length;
	private int position;

	public PacketBuffer() {
		this.data = new byte[64];
	}

	/**
	 * A buffer to read the given bytes from.
	 */
	public PacketBuffer(byte[] bytes) {
		this.data = bytes;
		this.length = bytes.length;
	}

	/**
	 * A buffer to read count bytes from, starting at offset; position() counts from there.
	 */
	public PacketBuffer(byte[] bytes, int offset, int count) {
		this(Arrays.copyOfRange(bytes, offset, offset + count));
	}

	private void ensure(int size) {
		if (size > data.length)
			data = Arrays.copyOf(data, Math.max(size, data.length * 2));
		if (size > length)
			length = size;
	}

	private void put(int at, long value, int bytes) {
		ensure(at + bytes);
		for (int i = bytes - 1; i >= 0; i--, value >>= 8)
			data[at + i] = (byte) value;
	}

	private long get(int bytes) {
		if (position + bytes > length)
			throw new IndexOutOfBoundsException("Packet ends before position " + (position + bytes) + ".");
		long value = 0;
		for (int i = 0; i < bytes; i++)
			value = (value << 8) | (data[position++] & 0xFF);
		return value;
	}

	public void writeByte(int value) {
		put(length, value, 1);
	}

	public void writeShort(int value) {
		put(length, value, 2);
	}

	public void writeInt(int value) {
		put(length, value, 4);
	}

	public void writeBytes(byte[] bytes) {
		int at = length;
		ensure(at + bytes.length);
		System.arraycopy(bytes, 0, data, at, bytes.length);
	}

	/**
	 * Overwrites (or writes past the end) four bytes at a position.
	 */
	public void setInt(int at, int value) {
		put(at, value, 4);
	}

	/**
	 * Overwrites (or writes past the end) eight bytes at a position.
	 */
	public void writeLongAt(int at, long value) {
		put(at, value, 8);
	}

	public byte readByte() {
		return (byte) get(1);
	}

	public short readShort() {
		return (short) get(2);
	}

	public int readInt() {
		return (int) get(4);
	}

	public byte[] readBytes(int count) {
		if (position + count > length)
			throw new IndexOutOfBoundsException("Packet ends before position " + (position + count) + ".");
		byte[] bytes = Arrays.copyOfRange(data, position, position + count);
		position += count;
		return bytes;
	}

	/**
	 * The number of bytes read.
	 */
	public int position() {
		return position;
	}

	public int size() {
		return length;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}
}
