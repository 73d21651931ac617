package TelnoLin;

/**
 * Shared constant values.
 */
public final class Constants {

	/**
	 * The value of a byte array that holds nothing yet.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final byte[] DEFAULT_BYTES = EMPTY_BYTES;

	/**
	 * The key of a session before one is agreed: none.
	 */
	public static final byte[] DEFAULT_KEY = EMPTY_BYTES;

	private Constants() {
	}
}
