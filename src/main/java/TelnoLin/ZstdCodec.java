/*
 * Encodes each page as one Zstandard frame with the airlift compress library. The compressing
 * stream holds the whole page and compresses it only in finish. decompress reads the content size
 * from the frame header into an exact-size array. The state passed to each method must be the
 * object its create method returned.
 */
package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

import io.airlift.compress.MalformedInputException;
import io.airlift.compress.zstd.ZstdCompressor;
import io.airlift.compress.zstd.ZstdDecompressor;
import io.airlift.compress.zstd.ZstdInputStream;

/**
 * ZSTD codec: one Zstandard frame per page.
 */
public class ZstdCodec implements Codec {

	public Object createCompressorState() {
		return new ZstdCompressor();
	}

	public Object createDecompressorState() {
		return new ZstdDecompressor();
	}

	public OutputStream createCompressingStream(OutputStream out, Object state) {
		ZstdCompressor compressor = (ZstdCompressor) state;
		return new FinishableStream(out) {
			public void finish() throws IOException {
				// maxCompressedLength is a worst-case bound, so compress cannot run out of room;
				// only the length it returns is written to target.
				byte[] result = new byte[compressor.maxCompressedLength(count)];
				target.write(result, 0, compressor.compress(buf, 0, count, result, 0, result.length));
			}
		};
	}

	/**
	 * A frame whose header omits the content size is read as a stream.
	 */
	public byte[] decompress(byte[] data, Object state) throws IOException {
		try {
			long size = ZstdDecompressor.getDecompressedSize(data, 0, data.length);
			if (size < 0) {
				return new ZstdInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
			}
			byte[] result = new byte[(int) size];
			((ZstdDecompressor) state).decompress(data, 0, data.length, result, 0, result.length);
			return result;
		} catch (MalformedInputException e) {
			throw new IOException("Invalid Zstandard data: " + e.getMessage(), e);
		}
	}
}
