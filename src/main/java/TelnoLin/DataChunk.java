package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A run of page bytes: length bytes of an array from an offset.
 */
public class DataChunk {
	protected final byte[] bytes;
	public final int offset;
	public final int length;

	protected DataChunk(byte[] bytes, int offset, int length) {
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The first length bytes of the array.
	 */
	public static DataChunk of(byte[] bytes, int length) {
		return new DataChunk(bytes, 0, length);
	}

	/**
	 * The bytes written to the stream so far, copied.
	 */
	public static DataChunk fromStream(ByteArrayOutputStream stream) {
		byte[] bytes = stream.toByteArray();
		return new DataChunk(bytes, 0, bytes.length);
	}

	/**
	 * The chunk's bytes in an array of their own length; the backing array when it fits exactly.
	 */
	public byte[] getData() {
		return offset == 0 && length == bytes.length ? bytes : Arrays.copyOfRange(bytes, offset, offset + length);
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes, offset, length);
	}

	/**
	 * A chunk over part of a ByteSequence.
	 */
	public static class Slice extends DataChunk {
		public final ByteSequence buffer;

		public Slice(ByteSequence buffer, int offset, int length) {
			super(buffer.getBytes(), offset, length);
			this.buffer = buffer;
		}
	}
}
