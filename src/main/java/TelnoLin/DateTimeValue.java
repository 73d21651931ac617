package TelnoLin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;

/**
 * A point in time parsed from text: yyyy-MM-dd, then (after a space or T) HH:mm[:ss[.fffffffff]]
 * and a zone (Z or +hh:mm). Text without a zone is a time in UTC, or in the JVM's zone when local
 * is set; lenient also takes a date without a time (its midnight).
 */
public class DateTimeValue {
	private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
		.append(DateTimeFormatter.ISO_LOCAL_DATE)
		.optionalStart().optionalStart().appendLiteral(' ').optionalEnd().optionalStart().appendLiteral('T').optionalEnd()
		.appendPattern("HH:mm").optionalStart().appendPattern(":ss")
		.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd().optionalEnd()
		.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
		.toFormatter();

	private final Instant instant;

	private DateTimeValue(Instant instant) {
		this.instant = instant;
	}

	public static DateTimeValue parse(String text, boolean local, boolean lenient) throws QueryException {
		try {
			TemporalAccessor t = FORMAT.parse(text.trim());
			if (!lenient && !t.isSupported(ChronoField.HOUR_OF_DAY))
				throw Messages.createError("'{0}' is not a date and time.", text);
			LocalDateTime value = LocalDateTime.of(LocalDate.from(t),
				t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT);
			if (t.isSupported(ChronoField.OFFSET_SECONDS))
				return new DateTimeValue(value.toInstant(ZoneOffset.from(t)));
			return new DateTimeValue(local ? value.atZone(ZoneId.systemDefault()).toInstant() : value.toInstant(ZoneOffset.UTC));
		} catch (DateTimeParseException e) {
			throw Messages.createError("'{0}' is not a valid date or date and time.", text);
		}
	}

	public static DateTimeValue now() {
		return new DateTimeValue(Instant.now());
	}

	/**
	 * The time text gives in a format: "UNIX" is seconds since 1970-01-01T00:00Z; otherwise a
	 * java.time pattern whose Z reads "Z" as UTC, as well as an offset (+hh:mm).
	 */
	public static DateTimeValue parse(String text, String format) throws QueryException {
		try {
			if ("UNIX".equalsIgnoreCase(format))
				return new DateTimeValue(Instant.ofEpochSecond((long) Double.parseDouble(text.trim())));
			return new DateTimeValue(java.time.OffsetDateTime.parse(text.trim(), DateTimeFormatter.ofPattern(zonePattern(format))).toInstant());
		} catch (RuntimeException e) {
			throw Messages.createError("'{0}' is not a date and time of the format {1}.", text, format);
		}
	}

	/**
	 * The time in a java.time pattern, in UTC: its Z writes "Z".
	 */
	public String format(String pattern) {
		return DateTimeFormatter.ofPattern(zonePattern(pattern)).format(instant.atOffset(ZoneOffset.UTC));
	}

	private static String zonePattern(String pattern) {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char c : pattern.toCharArray()) {
			quoted ^= c == '\'';
			sb.append(c == 'Z' && !quoted ? "XXX" : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * Seconds since 1970-01-01T00:00Z.
	 */
	public long epoch() {
		return instant.getEpochSecond();
	}

	/**
	 * The time some minutes later.
	 */
	public DateTimeValue advance(int minutes) {
		return new DateTimeValue(instant.plusSeconds(minutes * 60L));
	}

	/**
	 * Milliseconds since 1970-01-01T00:00Z.
	 */
	public long getTimeMillis() {
		return getTime(LogicalType.TimeUnit.MILLIS);
	}

	/**
	 * The time since 1970-01-01T00:00Z in the unit, rounded down.
	 */
	public long getTime(LogicalType.TimeUnit unit) {
		long perSecond = unit == LogicalType.TimeUnit.MILLIS ? 1000L : unit == LogicalType.TimeUnit.MICROS ? 1000_000L : 1000_000_000L;
		return Math.addExact(Math.multiplyExact(instant.getEpochSecond(), perSecond), instant.getNano() / (1000_000_000L / perSecond));
	}
	/**
	 * The date and time text gives in a format: a java.time pattern (yyyy-MM-dd HH:mm:ss) or one
	 * with %-specifiers (%Y-%m-%d %H:%i:%s); a field the format lacks takes the start of its range.
	 */
	public static java.sql.Timestamp parseWithFormat(String text, String format) {
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern(format.indexOf('%') < 0 ? format : javaPattern(format))
			.parseDefaulting(ChronoField.MONTH_OF_YEAR, 1).parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
			.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter(java.util.Locale.ENGLISH);
		// the hour (of the day, or of AM/PM with its marker) when the format has one, else midnight
		TemporalAccessor parsed = formatter.parse(text.trim());
		LocalTime time = parsed.query(TemporalQueries.localTime());
		return java.sql.Timestamp.valueOf(LocalDateTime.of(LocalDate.from(parsed), time == null ? LocalTime.MIDNIGHT : time));
	}

	private static String javaPattern(String format) {
		String[][] specifiers = { { "Y", "yyyy" }, { "y", "yy" }, { "m", "MM" }, { "c", "M" }, { "d", "dd" }, { "e", "d" },
			{ "H", "HH" }, { "k", "H" }, { "h", "hh" }, { "I", "hh" }, { "l", "h" }, { "i", "mm" }, { "s", "ss" }, { "S", "ss" },
			{ "f", "SSSSSS" }, { "p", "a" }, { "b", "MMM" }, { "M", "MMMM" }, { "a", "EEE" }, { "W", "EEEE" }, { "T", "HH:mm:ss" } };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			String pattern = null;
			if (c == '%' && i + 1 < format.length()) {
				String spec = format.substring(i + 1, i + 2);
				for (String[] s : specifiers)
					if (s[0].equals(spec))
						pattern = s[1];
				if (pattern != null || spec.equals("%"))
					i++;
				if (spec.equals("%"))
					c = '%';
			}
			sb.append(pattern != null ? pattern : Character.isLetter(c) || c == '\'' ? "'" + (c == '\'' ? "''" : c) + "'" : String.valueOf(c));
		}
		return sb.toString();
	}
}
