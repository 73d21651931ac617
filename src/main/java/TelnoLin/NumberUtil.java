package TelnoLin;

import java.math.BigDecimal;

/**
 * Number parsing and formatting of the SQL functions.
 */
public final class NumberUtil {

	private NumberUtil() {
	}

	/**
	 * The decimal in the text, or the default when it is empty or no number.
	 */
	public static BigDecimal parseDecimal(String s, BigDecimal defaultValue) {
		if (StringUtils.isBlank(s))
			return defaultValue;
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The decimal as plain text, without trailing zeros after the point.
	 */
	public static String formatDecimal(BigDecimal value) {
		if (value.signum() == 0)
			return "0";
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * Parses the text into result[0]; false when it is no number.
	 */
	public static boolean tryParse(String s, double[] result) {
		if (StringUtils.isBlank(s))
			return false;
		try {
			result[0] = Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Raises the error of a function given text that is no number.
	 */
	public static void invalidNumber(String function, String value) throws QueryException {
		throw new QueryException(function, "The value '" + value + "' is not a valid number.");
	}
}
