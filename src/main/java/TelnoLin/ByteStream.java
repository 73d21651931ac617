package TelnoLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that also reads unsigned bytes and tells where its data ends.
 */
public abstract class ByteStream extends InputStream {

	public abstract boolean isEof() throws IOException;

	public abstract int readUnsignedByte() throws IOException;
}
