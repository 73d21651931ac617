package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A page compression codec. The state objects are made once per codec by CodecRegistry and handed
 * back on every call.
 */
public interface Codec {

	Object createCompressorState();

	Object createDecompressorState();

	/**
	 * The returned stream is a FinishableStream: finish() writes the compressed bytes to out.
	 */
	OutputStream createCompressingStream(OutputStream out, Object state) throws IOException;

	byte[] decompress(byte[] data, Object state) throws IOException;
}
