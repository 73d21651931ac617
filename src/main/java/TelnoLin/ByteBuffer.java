package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable array of bytes (not java.nio's), read back as UTF-8 text.
 */
public class ByteBuffer extends ByteArrayOutputStream {

	/**
	 * Empties the buffer, keeping its capacity.
	 */
	public void clear() {
		reset();
	}

	public String asString() {
		return new String(buf, 0, count, StandardCharsets.UTF_8);
	}
}
