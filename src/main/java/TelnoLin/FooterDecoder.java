package TelnoLin;

import java.io.ByteArrayInputStream;

/**
 * Stream over length bytes of a MemoryBuffer from an offset, which the footer structs read.
 */
public class FooterDecoder extends ByteArrayInputStream {

	public FooterDecoder(MemoryBuffer buffer, int offset, int length) {
		super(buffer.bytes, offset, length);
	}
}
