package TelnoLin;

import java.io.IOException;

/**
 * A sink for bytes that can give back what it holds.
 */
public abstract class ByteOutput {

	public abstract void write(byte[] bytes, int index, int length) throws IOException;

	public abstract byte[] toByteArray() throws IOException;

	/**
	 * Reports a failed write as an IOException.
	 */
	protected void handleError(Exception e) throws IOException {
		if (e instanceof IOException)
			throw (IOException) e;
		throw new IOException(e.getMessage(), e);
	}
}
