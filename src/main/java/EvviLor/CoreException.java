package EvviLor;

import java.io.IOException;

/**
 * The core library's unchecked error, with a numeric code.
 */
public class CoreException extends RuntimeException {

	private final int code;

	public CoreException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CoreException(IOException cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
