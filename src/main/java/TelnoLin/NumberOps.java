package TelnoLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of the number functions.
 */
public class NumberOps {

	/**
	 * Rounds a number to args[0] places after the point (a negative count rounds left of it),
	 * half away from zero; when args[2] is a number other than 0 the digits are cut off instead.
	 * args[1] is not read.
	 */
	public String round(String value, String[] args) throws ActionException {
		BigDecimal number = NumberUtil.parseDecimal(value, null);
		if (number == null)
			NumberUtil.invalidNumber("ROUND", value);
		int places = StringUtils.toInt(args[0], 0);
		boolean truncate = args.length > 2 && StringUtils.toInt(args[2], 0) != 0;
		BigDecimal rounded = number.setScale(places, truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP);
		return places < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString();
	}
}
