/*
 * Parses a time of day by LocalTime's ISO rules and gives its fields, or its offset from midnight
 * in a chosen unit.
 */
package TelnoLin;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;

/**
 * A time of day parsed from HH:mm[:ss[.fffffffff]].
 */
public class TimeValue {
	private final LocalTime time;

	private TimeValue(LocalTime time) {
		this.time = time;
	}

	public static TimeValue parse(String text) throws QueryException {
		try {
			// Surrounding spaces are trimmed first; a null text throws NullPointerException from
			// trim, not the message below.
			return new TimeValue(LocalTime.parse(text.trim()));
		} catch (DateTimeParseException e) {
			throw Messages.createError("'{0}' is not a valid time.", text);
		}
	}

	public int getHours() {
		return time.getHour();
	}

	public int getMinutes() {
		return time.getMinute();
	}

	public int getSeconds() {
		return time.getSecond();
	}

	public int getMillis() {
		return time.getNano() / 1000_000;
	}

	/**
	 * The time since midnight in the unit, rounded down.
	 */
	public long getTime(LogicalType.TimeUnit unit) {
		long nanos = time.toNanoOfDay();
		// Any unit but MILLIS or MICROS gives nanoseconds; e.g. 00:00:01.5 gives 1500 millis or
		// 1500000 micros.
		return unit == LogicalType.TimeUnit.MILLIS ? nanos / 1000_000 : unit == LogicalType.TimeUnit.MICROS ? nanos / 1000 : nanos;
	}
}
