/*
 * Collects written bytes in a 128 KiB array and passes them to the RecordSink as one block when
 * the array fills or when flush or close is called, then reuses the array from the start; with no
 * sink every push fails.
 */
package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;

class BufferedRecordStream extends OutputStream {

	private RecordSink handler = null;
	protected byte[] buffer = new byte[131072];
	protected int count;

	BufferedRecordStream(RecordSink handler) {
		this.handler = handler;
	}

	@Override
	public void write(int b) throws IOException {
		if (count >= buffer.length) {
			flushBuffer(); 
		}
		buffer[count++] = (byte) (b & 0xFF); //Truncate to byte
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		for (int index = 0; index < len; index++) {
			write(b[off + index]);
		}
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
	}

	@Override
	public void close() throws IOException {
		flushBuffer();
	}
 
	protected void flushBuffer() throws OAuthException {
		if (handler == null) {
			throw new OAuthException(106, HexUtils.messageFor(106));
		}

		// The sink receives the buffer array itself with its count, which may be 0, and must use
		// the bytes before returning, since later writes overwrite them.
		handler.writeBlock(buffer, count);
		count = 0;
	}
}
