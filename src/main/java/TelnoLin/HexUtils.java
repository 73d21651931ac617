package TelnoLin;

/**
 * Helpers of the stream and archive classes.
 */
public final class HexUtils {

	private HexUtils() {
	}

	/**
	 * The message of a stream or archive error code.
	 */
	public static String messageFor(int code) {
		switch (code) {
		case 105:
			return "The password supplied is incorrect.";
		case 106:
			return "No output has been set for the stream.";
		case 130:
			return "The specified stream does not support seeking.";
		default:
			return "Stream error " + code + ".";
		}
	}
}
