/*
 * Implements the SNAPPY codec. A page's bytes are buffered in a FinishableStream, and at finish
 * they are compressed into one Snappy block written to the target. Decompression sizes its result
 * from the length stored at the head of the block. A SnappyState carries the compressor, the
 * decompressor and a reusable output buffer across pages.
 */
package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

import io.airlift.compress.MalformedInputException;
import io.airlift.compress.snappy.SnappyDecompressor;

/**
 * SNAPPY codec: one raw Snappy block per page, as Parquet stores it.
 */
public class SnappyCodec implements Codec {

	public SnappyCodec(CodecContext context) {
	}

	public Object createCompressorState() {
		return new SnappyState();
	}

	public Object createDecompressorState() {
		return new SnappyState();
	}

	public OutputStream createCompressingStream(OutputStream out, Object state) {
		SnappyState snappy = (SnappyState) state;
		return new FinishableStream(out) {
			public void finish() throws IOException {
				// buf[0..count) are the bytes buffered for the page; max is the worst-case block
				// size for that count.
				int max = snappy.compressor.maxCompressedLength(count);
				// The buffer only grows, reused by later pages until SnappyState.reset drops a
				// large one.
				if (snappy.output.length < max) {
					snappy.output = new byte[max];
				}
				target.write(snappy.output, 0, snappy.compressor.compress(buf, 0, count, snappy.output, 0, max));
			}
		};
	}

	public byte[] decompress(byte[] data, Object state) throws IOException {
		try {
			// Snappy blocks begin with their uncompressed length as a varint, so the result array
			// is sized exactly.
			byte[] result = new byte[SnappyDecompressor.getUncompressedLength(data, 0)];
			((SnappyState) state).decompressor.decompress(data, 0, data.length, result, 0, result.length);
			return result;
		} catch (MalformedInputException e) {
			throw new IOException("Invalid Snappy data: " + e.getMessage(), e);
		}
	}
}
