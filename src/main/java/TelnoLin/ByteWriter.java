package TelnoLin;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Writes bytes into a SHA-1 digest. flush ends the digest of what was written since the last
 * flush and puts it into the output at the position, dropping what lay beyond; with the flag set
 * the digest goes in as hex text rather than its 20 bytes.
 */
final class ByteWriter {

	private final MessageDigest digest;
	private byte[] output = new byte[0];
	private boolean hex;
	private int position;

	ByteWriter() throws Exception {
		digest = MessageDigest.getInstance("SHA-1");
	}

	void setFlag(boolean hex) {
		this.hex = hex;
	}

	void setPosition(int position) {
		this.position = position;
	}

	void write(byte[] data) {
		digest.update(data);
	}

	void flush() {
		byte[] d = digest.digest();
		if (hex) {
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xFF));
			d = sb.toString().getBytes(Encodings.DEFAULT);
		}
		output = Arrays.copyOf(output, position + d.length);
		System.arraycopy(d, 0, output, position, d.length);
	}

	byte[] toByteArray() {
		return output.clone();
	}
}
