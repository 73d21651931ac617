package TelnoLin;

import io.airlift.compress.snappy.SnappyCompressor;
import io.airlift.compress.snappy.SnappyDecompressor;

/**
 * Snappy compressor and decompressor of the SNAPPY codec, with the output buffer they reuse.
 */
public class SnappyState {
	final SnappyCompressor compressor = new SnappyCompressor();
	final SnappyDecompressor decompressor = new SnappyDecompressor();
	byte[] output = new byte[0];

	/**
	 * Drops an output buffer grown past 1 MiB by a large page.
	 */
	public void reset() {
		if (output.length > 1 << 20) {
			output = new byte[0];
		}
	}
}
