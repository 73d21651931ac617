package TelnoLin;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A sink for bytes that can give back what it holds.
 */
public abstract class ByteOutput {

	public abstract void write(byte[] bytes, int index, int length) throws IOException;

	public abstract byte[] toByteArray() throws IOException;

	public void writeBytes(byte[] bytes, int index, int length) throws IOException {
		write(bytes, index, length);
	}

	public void writeBytes(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	public void writeByte(int value) throws IOException {
		write(new byte[] { (byte) value }, 0, 1);
	}

	/**
	 * The low count bytes of value, least significant first, as MySQL's protocol writes integers.
	 */
	private void writeLittleEndian(long value, int count) throws IOException {
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++)
			b[i] = (byte) (value >>> (8 * i));
		write(b, 0, count);
	}

	public void writeInt16(int value) throws IOException {
		writeLittleEndian(value, 2);
	}

	public void writeInt24(int value) throws IOException {
		writeLittleEndian(value, 3);
	}

	public void writeInt32(int value) throws IOException {
		writeLittleEndian(value, 4);
	}

	public void writeInt64(long value) throws IOException {
		writeLittleEndian(value, 8);
	}

	public void writeString(String value, Charset charset) throws IOException {
		writeBytes(encodeString(value, charset));
	}

	public static byte[] encodeString(String value, Charset charset) {
		return value.getBytes(charset);
	}

	/**
	 * Reports a failed write as an IOException.
	 */
	protected void handleError(Exception e) throws IOException {
		if (e instanceof IOException)
			throw (IOException) e;
		throw new IOException(e.getMessage(), e);
	}
}
