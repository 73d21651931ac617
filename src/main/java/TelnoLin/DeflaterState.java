package TelnoLin;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Raw deflate compressor and decompressor of the GZIP codec, reused page after page.
 */
public class DeflaterState {
	final Deflater deflater;
	final Inflater inflater = new Inflater(true);

	DeflaterState(int level) {
		deflater = new Deflater(level, true);
	}

	public void reset() {
		deflater.reset();
		inflater.reset();
	}
}
