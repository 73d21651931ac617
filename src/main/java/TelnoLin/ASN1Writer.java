package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes ASN.1 in DER, the counterpart of ASN1Reader: beginElement(tag) ... endElement() wraps
 * what is written in between in one constructed element of that tag (a whole identifier octet).
 */
class ASN1Writer {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ArrayDeque<ByteArrayOutputStream> outer = new ArrayDeque<ByteArrayOutputStream>();
	private final ArrayDeque<Integer> tags = new ArrayDeque<Integer>();

	public void beginElement(int tag) {
		tags.push(tag);
		outer.push(out);
		out = new ByteArrayOutputStream();
	}

	public void endElement() {
		byte[] content = out.toByteArray();
		out = outer.pop();
		write(tags.pop(), content);
	}

	/**
	 * A UTF8String.
	 */
	public void writeString(String s) {
		write(0x0C, s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An OCTET STRING.
	 */
	public void writeBytes(byte[] b) {
		write(0x04, b);
	}

	/**
	 * The encoding written so far (all elements closed).
	 */
	public byte[] toByteArray() {
		if (!tags.isEmpty())
			throw new IllegalStateException("ASN.1: element not ended");
		return out.toByteArray();
	}

	private void write(int tag, byte[] content) {
		out.write(tag);
		int n = content.length;
		if (n < 0x80) {
			out.write(n);
		} else {
			int bytes = n > 0xFFFF ? (n > 0xFFFFFF ? 4 : 3) : (n > 0xFF ? 2 : 1);
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				out.write(n >>> (8 * i));
		}
		out.write(content, 0, n);
	}
}
