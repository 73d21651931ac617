package TelnoLin;

import java.nio.charset.Charset;

/**
 * Encodes text in a character set and hands the bytes to a sink. Characters the set lacks become
 * its replacement.
 */
public class StringEncoder {

	private final Charset charset;
	private final ByteSink sink;

	public StringEncoder(int bufferSize, Charset charset, ByteSink sink) {
		this.charset = charset;
		this.sink = sink;
	}

	public void encode(String text) throws Exception {
		byte[] bytes = text.getBytes(charset);
		sink.write(bytes, 0, bytes.length);
	}

	/**
	 * Nothing waits: encode hands its bytes on at once.
	 */
	public void flush() {
	}
}
