/*
 * Reads and writes GZIP (RFC 1952) data with java.util.zip, each direction using a DeflaterState
 * made from the context's gzip level. The compressing stream writes nothing until finish, which
 * writes the header, deflates the bytes held in buf up to count, then appends their CRC-32 and
 * length. Decompression walks concatenated members and stops at the first position without the
 * magic bytes.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

/**
 * GZIP codec (RFC 1952 members around raw deflate data) on java.util.zip.
 */
public class GzipCodec implements Codec {
	private final CodecContext context;

	public GzipCodec(CodecContext context) {
		this.context = context;
	}

	public Object createCompressorState() {
		return new DeflaterState(context.gzipLevel);
	}

	public Object createDecompressorState() {
		return new DeflaterState(context.gzipLevel);
	}

	/**
	 * Writes a 10-byte header without optional fields, the deflate data, then CRC-32 and length.
	 */
	public OutputStream createCompressingStream(OutputStream out, Object state) {
		return new FinishableStream(out) {
			public void finish() throws IOException {
				// Magic 1f 8b, method 8 (deflate), no flags, zero time, no extra flags, OS 255
				// (unknown).
				target.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 255});
				DeflaterOutputStream deflate = new DeflaterOutputStream(target, ((DeflaterState) state).deflater);
				writeTo(deflate);
				deflate.finish();
				CRC32 crc = new CRC32();
				crc.update(buf, 0, count);
				writeIntLE(target, (int) crc.getValue());
				// The length field keeps the low 32 bits of the input size.
				writeIntLE(target, count);
			}
		};
	}

	/**
	 * Inflates every member in turn, skipping the optional header fields that the flags name.
	 */
	public byte[] decompress(byte[] data, Object state) throws IOException {
		java.util.zip.Inflater inflater = ((DeflaterState) state).inflater;
		ByteArrayOutputStream result = new ByteArrayOutputStream(data.length * 4);
		byte[] chunk = new byte[8192];
		int pos = 0;
		while (pos + 10 <= data.length && (data[pos] & 255) == 0x1f && (data[pos + 1] & 255) == 0x8b) {
			int flags = data[pos + 3];
			pos += 10;
			if ((flags & 4) != 0) {
				// FEXTRA: a little-endian length, then that many bytes; bytes 05 00 skip 7 in all.
				pos += 2 + ((data[pos] & 255) | (data[pos + 1] & 255) << 8);
			}
			// Flags 8 (name) and 16 (comment) each end at a zero byte.
			for (int flag = 8; flag <= 16; flag <<= 1) {
				if ((flags & flag) != 0) {
					while (data[pos++] != 0) {
					}
				}
			}
			if ((flags & 2) != 0) {
				pos += 2;
			}
			// Without reset the finished Inflater would not read the next member.
			inflater.reset();
			inflater.setInput(data, pos, data.length - pos);
			try {
				while (!inflater.finished()) {
					int n = inflater.inflate(chunk);
					// No output and no input left means the data ends before the deflate end.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						throw new IOException("Truncated GZIP data");
					}
					result.write(chunk, 0, n);
				}
			} catch (DataFormatException e) {
				throw new IOException("Invalid GZIP data: " + e.getMessage(), e);
			}
			// the 8-byte trailer follows the deflate data
			pos = data.length - inflater.getRemaining() + 8;
		}
		return result.toByteArray();
	}

	private static void writeIntLE(OutputStream out, int v) throws IOException {
		out.write(new byte[] {(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)});
	}
}
