package TelnoLin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Little-endian and variable-length integers of the Parquet format.
 */
public class VarIntReader {

	/**
	 * A 4-byte little-endian int, such as the footer length before the closing magic.
	 */
	public static int readLength(RandomAccessFile file) throws IOException {
		return Integer.reverseBytes(file.readInt());
	}

	/**
	 * An unsigned LEB128 varint: 7 bits a byte, low bits first, high bit set on all but the last.
	 */
	public static int readUnsignedVarInt(InputStream in) throws IOException {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("Unexpected end of varint");
			}
			value |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
	}

	/**
	 * A little-endian int stored in the fewest whole bytes that hold width bits (0 to 4 bytes).
	 */
	public static int readPaddedInt(InputStream in, int width) throws IOException {
		int value = 0;
		for (int i = 0; i < (width + 7) / 8; i++) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("Unexpected end of RLE value");
			}
			value |= b << (8 * i);
		}
		return value;
	}

	/**
	 * Writes value as an unsigned varint.
	 */
	public static void write(OutputStream out, int value) throws IOException {
		while ((value & ~0x7f) != 0) {
			out.write((value & 0x7f) | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}
}
