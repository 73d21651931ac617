package TelnoLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets of the protocol: DEFAULT (UTF-8) where none is negotiated.
 */
public final class Encodings {

	public static final Charset DEFAULT = StandardCharsets.UTF_8;

	private Encodings() {
	}
}
