package TelnoLin;

import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Writes a value in MySQL's binary protocol (rows of prepared statements): integers and floating
 * point numbers in their fixed sizes, dates and times as their length and fields, everything
 * else as length-encoded text. A NULL is left to the row's null bitmap.
 */
public final class BinaryValueWriter {

	private BinaryValueWriter() {
	}

	public static void writeBinary(int type, ByteOutput w, Charset encoding, int index, PacketRow row) throws Exception {
		Object v = row.getValue(index);
		if (v == null)
			return;
		switch (type) {
		case 1:
			w.writeByte(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue());
			return;
		case 2:
		case 13:
			w.writeInt16(((Number) v).intValue());
			return;
		case 3:
		case 9:
			w.writeInt32(((Number) v).intValue());
			return;
		case 8:
			w.writeInt64(((Number) v).longValue());
			return;
		case 4:
			w.writeInt32(Float.floatToIntBits(((Number) v).floatValue()));
			return;
		case 5:
			w.writeInt64(Double.doubleToLongBits(((Number) v).doubleValue()));
			return;
		case 7:
		case 10:
		case 11:
		case 12:
			if (v instanceof java.util.Date) {
				writeDateTime(type, w, (java.util.Date) v);
				return;
			}
		}
		if (v instanceof byte[]) {
			PacketFactory.writeLengthEncodedInteger(w, ((byte[]) v).length);
			w.writeBytes((byte[]) v);
		} else {
			PacketFactory.writeLengthEncodedString(w, row.getString(-1, index), encoding);
		}
	}

	/**
	 * A TIME is 8 bytes (sign, days, hours, minutes, seconds), a DATE 4 (year, month, day), a
	 * DATETIME 11 (the date, the time of day and microseconds).
	 */
	private static void writeDateTime(int type, ByteOutput w, java.util.Date value) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		if (type == 11) {
			w.writeByte(8);
			w.writeByte(0);
			w.writeInt32(0);
		} else {
			w.writeByte(type == 10 ? 4 : 11);
			w.writeInt16(c.get(Calendar.YEAR));
			w.writeByte(c.get(Calendar.MONTH) + 1);
			w.writeByte(c.get(Calendar.DAY_OF_MONTH));
			if (type == 10)
				return;
		}
		w.writeByte(c.get(Calendar.HOUR_OF_DAY));
		w.writeByte(c.get(Calendar.MINUTE));
		w.writeByte(c.get(Calendar.SECOND));
		if (type != 11)
			w.writeInt32(c.get(Calendar.MILLISECOND) * 1000);
	}
}
