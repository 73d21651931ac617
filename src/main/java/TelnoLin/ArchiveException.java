package TelnoLin;

import java.io.IOException;

/**
 * An error reading an archive stream, with its numeric code.
 */
public class ArchiveException extends IOException {

	private final int code;

	public ArchiveException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
