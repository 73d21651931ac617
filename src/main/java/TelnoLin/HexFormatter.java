package TelnoLin;

import java.util.HexFormat;

/**
 * Writes binary values as hexadecimal digits (upper case).
 */
public class HexFormatter {

	/**
	 * The digits of a byte[] value; other values as their text.
	 */
	public String format(Object value) {
		return value instanceof byte[] ? HexFormat.of().withUpperCase().formatHex((byte[]) value) : String.valueOf(value);
	}
}
