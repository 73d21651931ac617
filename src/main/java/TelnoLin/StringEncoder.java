package TelnoLin;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes text in a character set through a buffer of a fixed size, handing each full buffer, and
 * at flush the rest, to a sink. Characters the set lacks become its replacement.
 */
public class StringEncoder {

	private final CharsetEncoder encoder;
	private final ByteBuffer buffer;
	private final ByteSink sink;

	public StringEncoder(int bufferSize, Charset charset, ByteSink sink) {
		this.encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.buffer = ByteBuffer.allocate(Math.max(bufferSize, 16));
		this.sink = sink;
	}

	public void encode(String text) throws Exception {
		CharBuffer in = CharBuffer.wrap(text);
		encoder.reset();
		for (boolean end = false;;) {
			CoderResult r = end ? encoder.flush(buffer) : encoder.encode(in, buffer, true);
			if (r.isOverflow()) {
				drain();
			} else if (!end) {
				end = true;
			} else {
				return;
			}
		}
	}

	public void flush() throws Exception {
		drain();
	}

	private void drain() throws Exception {
		if (buffer.position() > 0)
			sink.write(buffer.array(), 0, buffer.position());
		buffer.clear();
	}
}
