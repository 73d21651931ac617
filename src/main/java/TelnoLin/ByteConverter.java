package TelnoLin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Conversions between bytes, text and numbers.
 */
public final class ByteConverter {

	private ByteConverter() {
	}

	public static byte[] copy(byte[] bytes) {
		return bytes == null ? null : bytes.clone();
	}

	public static byte[] getBytes(byte[] buffer, int offset, int length) {
		return Arrays.copyOfRange(buffer, offset, offset + length);
	}

	/**
	 * The bytes as ISO-8859-1 text, one character a byte.
	 */
	public static String getString(byte[] buffer, int offset, int length) {
		return new String(buffer, offset, length, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The bytes as a big-endian number.
	 */
	public static int toInt(byte[] buffer, int offset, int length) {
		int value = 0;
		for (int i = offset; i < offset + length; i++)
			value = (value << 8) | (buffer[i] & 0xFF);
		return value;
	}
}
