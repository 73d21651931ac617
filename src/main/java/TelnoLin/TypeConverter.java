package TelnoLin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Converts a value to what a column of a java.sql.Types type holds: DECIMAL and NUMERIC values
 * become a BigDecimal of the column's scale (rounded half up); values for other types are returned
 * as they are.
 */
public class TypeConverter {

	public Object convert(Object value, int sqlType, int scale) throws QueryException {
		if (value == null || (sqlType != Types.DECIMAL && sqlType != Types.NUMERIC))
			return value;
		try {
			BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
			return d.setScale(scale, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			throw Messages.createError("'{0}' is not a valid DECIMAL value.", value);
		}
	}
}
