package TelnoLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Skips a field that a struct reader does not know or did not expect.
 */
public class ProtocolSkipper {

	public static void skip(ThriftProtocol protocol, byte type, InputStream in) throws IOException {
		protocol.skip(type, in);
	}
}
