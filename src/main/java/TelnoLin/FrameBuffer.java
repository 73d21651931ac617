package TelnoLin;

import java.util.Arrays;

/**
 * The bytes of QUIC frames: written at the end, read from a position. Integers are QUIC
 * variable-length integers (RFC 9000, section 16): the two high bits of the first byte give the
 * length, 1, 2, 4 or 8 bytes, for values up to 2^62 - 1.
 */
class FrameBuffer {
	private byte[] data;
	private int length;
	private int position;

	FrameBuffer() {
		this.data = new byte[32];
	}

	/**
	 * A buffer to read the given bytes from.
	 */
	FrameBuffer(byte[] bytes) {
		this.data = bytes;
		this.length = bytes.length;
	}

	public long readVarInt() {
		int first = readByte();
		int size = 1 << (first >> 6);
		long value = first & 0x3F;
		for (int i = 1; i < size; i++)
			value = (value << 8) | readByte();
		return value;
	}

	public long readVarLong() {
		return readVarInt();
	}

	public byte[] readBytes(int count) {
		if (count < 0 || position + count > length)
			throw new IllegalStateException("Frame ends before position " + (position + count) + ".");
		byte[] bytes = Arrays.copyOfRange(data, position, position + count);
		position += count;
		return bytes;
	}

	public void writeByte(int value) {
		ensure(1);
		data[length++] = (byte) value;
	}

	public void writeVarInt(long value) {
		if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL)
			throw new IllegalArgumentException("Value out of range for a variable-length integer: " + value);
		int bits = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
		int size = 1 << bits;
		ensure(size);
		for (int i = size - 1; i >= 0; i--, value >>= 8)
			data[length + i] = (byte) value;
		data[length] |= (byte) (bits << 6);
		length += size;
	}

	public void writeVarLong(long value) {
		writeVarInt(value);
	}

	public void writeBytes(byte[] bytes) {
		ensure(bytes.length);
		System.arraycopy(bytes, 0, data, length, bytes.length);
		length += bytes.length;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}

	private int readByte() {
		if (position >= length)
			throw new IllegalStateException("Frame ends before position " + (position + 1) + ".");
		return data[position++] & 0xFF;
	}

	private void ensure(int more) {
		if (length + more > data.length)
			data = Arrays.copyOf(data, Math.max(length + more, data.length * 2));
	}
}
