package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gathers the bytes of one page; finish() compresses them into the target stream.
 */
public abstract class FinishableStream extends ByteArrayOutputStream {
	protected final OutputStream target;

	protected FinishableStream(OutputStream target) {
		this.target = target;
	}

	public abstract void finish() throws IOException;
}
