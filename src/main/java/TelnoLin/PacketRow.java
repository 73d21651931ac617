package TelnoLin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * A row of a result as PacketFactory.writeRow sends it: its values with their column definitions,
 * in the text protocol (COM_QUERY) or the binary one (prepared statements).
 */
public class PacketRow {

	private final FieldList columns;
	private final Object[] values;
	private final boolean binary;

	public PacketRow(FieldList columns, Object[] values, boolean binary) {
		this.columns = columns;
		this.values = values;
		this.binary = binary;
	}

	public boolean isBinary() {
		return binary;
	}

	public int getColumnCount() {
		return columns.getCount();
	}

	public Object getValue(int index) {
		return values[index];
	}

	public FieldDefinition getColumn(int index) {
		return columns.get(index);
	}

	/**
	 * A value in MySQL's text form, the one form the server writes (so the form index changes
	 * nothing): booleans 1 and 0, dates yyyy-MM-dd, times of day HH:mm:ss, decimals without an
	 * exponent; null stays null.
	 */
	public String getString(int form, int index) {
		Object v = values[index];
		if (v == null)
			return null;
		if (v instanceof Boolean)
			return ((Boolean) v) ? "1" : "0";
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		if (v instanceof byte[])
			return new String((byte[]) v, Encodings.DEFAULT);
		if (v instanceof java.sql.Timestamp)
			return v.toString();
		if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time))
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v);
		if (v instanceof LocalTime)
			return DateTimeFormatter.ISO_LOCAL_TIME.format((LocalTime) v);
		if (v instanceof LocalDateTime)
			return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format((LocalDateTime) v).replace('T', ' ');
		if (v instanceof TemporalAccessor)
			return v.toString().replace('T', ' ');
		return v.toString();
	}
}
