package TelnoLin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.UUID;

/**
 * The primitive columns of a schema and how their PLAIN values become Java values, following the
 * JDBC types ParquetUtils.toJdbcType gives them: Boolean, Integer (Long for UINT_32), Long,
 * Float, Double, String, byte[], BigDecimal, java.sql.Date, Time and Timestamp.
 */
public class PrimitiveTypes {
	private static final long JULIAN_EPOCH_DAY = 2440588L;
	private static final long NANOS_PER_DAY = 86400_000_000_000L;

	/**
	 * A column: a leaf of the schema tree. index is its position among the file's columns, which is
	 * the position of its chunk in every row group.
	 */
	public static class Leaf extends SchemaType {
		final int index;
		final PhysicalType physicalType;
		private final LogicalTypeKind kind;
		private final LogicalType.TimeUnit unit;
		private final boolean adjustedToUTC;
		/** UINT_32 (read as Long) or UINT_64; narrower unsigned values fit their signed types. */
		private final boolean unsigned;
		private final int scale;

		/**
		 * The logical type decides; a file without one is read by its converted type.
		 */
		Leaf(SchemaElement element, SchemaType parent, int index) {
			super(element, parent);
			this.index = index;
			this.physicalType = element.type;
			LogicalType logical = element.logicalType;
			ConvertedType converted = element.convertedType;
			if (logical != null) {
				kind = logical.kind();
				unit = logical.unit;
				adjustedToUTC = logical.adjustedToUTC;
				unsigned = logical instanceof IntLogicalType && !((IntLogicalType) logical).isSigned() && ((IntLogicalType) logical).bitWidth() >= 32;
				scale = kind == LogicalTypeKind.DECIMAL ? logical.scale : element.scale;
			} else {
				String name = converted.name();
				kind = name.startsWith("TIMESTAMP") ? LogicalTypeKind.TIMESTAMP : name.startsWith("TIME") ? LogicalTypeKind.TIME
					: converted == ConvertedType.DECIMAL ? LogicalTypeKind.DECIMAL : converted == ConvertedType.DATE ? LogicalTypeKind.DATE
					: converted == ConvertedType.UTF8 || converted == ConvertedType.ENUM || converted == ConvertedType.JSON ? LogicalTypeKind.STRING : null;
				unit = name.endsWith("MICROS") ? LogicalType.TimeUnit.MICROS : LogicalType.TimeUnit.MILLIS;
				adjustedToUTC = true;
				unsigned = converted == ConvertedType.UINT_32 || converted == ConvertedType.UINT_64;
				scale = element.scale;
			}
		}

		/**
		 * Reads one PLAIN value of the physical type (little-endian; byte arrays behind a 4-byte
		 * length) and converts it. BOOLEAN is bit-packed and read by the cursor instead.
		 */
		Object read(ByteBuffer in) {
			switch (physicalType) {
			case INT32:
				return fromInt(in.getInt());
			case INT64:
				return fromLong(in.getLong());
			case INT96:
				long nanos = in.getLong();
				return timestamp((in.getInt() - JULIAN_EPOCH_DAY) * NANOS_PER_DAY + nanos, LogicalType.TimeUnit.NANOS, false);
			case FLOAT:
				return in.getFloat();
			case DOUBLE:
				return in.getDouble();
			default:
				byte[] bytes = new byte[physicalType == PhysicalType.BYTE_ARRAY ? in.getInt() : element.typeLength];
				in.get(bytes);
				return fromBytes(bytes);
			}
		}

		private Object fromInt(int v) {
			if (kind == LogicalTypeKind.DATE) {
				return java.sql.Date.valueOf(LocalDate.ofEpochDay(v));
			} else if (kind == LogicalTypeKind.DECIMAL) {
				return BigDecimal.valueOf(v, scale);
			} else if (kind == LogicalTypeKind.TIME) {
				return time(v);
			}
			return unsigned ? (Object) Integer.toUnsignedLong(v) : (Object) v;
		}

		private Object fromLong(long v) {
			if (kind == LogicalTypeKind.DECIMAL) {
				return BigDecimal.valueOf(v, scale);
			} else if (kind == LogicalTypeKind.TIMESTAMP) {
				return timestamp(v, unit, adjustedToUTC);
			} else if (kind == LogicalTypeKind.TIME) {
				return time(v);
			}
			return unsigned && v < 0 ? (Object) new BigInteger(Long.toUnsignedString(v)) : (Object) v;
		}

		private Object fromBytes(byte[] bytes) {
			if (kind == LogicalTypeKind.STRING || kind == LogicalTypeKind.ENUM || kind == LogicalTypeKind.JSON) {
				return new String(bytes, StandardCharsets.UTF_8);
			} else if (kind == LogicalTypeKind.DECIMAL) {
				return new BigDecimal(new BigInteger(bytes), scale);
			} else if (kind == LogicalTypeKind.UUID && bytes.length == 16) {
				ByteBuffer uuid = ByteBuffer.wrap(bytes);
				return new UUID(uuid.getLong(), uuid.getLong()).toString();
			}
			return bytes;
		}

		private Time time(long v) {
			return Time.valueOf(LocalTime.ofNanoOfDay(v * nanosPer(unit)));
		}

		/**
		 * A UTC-adjusted value is an instant; any other is the wall-clock time it spells in UTC.
		 */
		private static Timestamp timestamp(long v, LogicalType.TimeUnit unit, boolean adjustedToUTC) {
			long perSecond = 1_000_000_000L / nanosPer(unit);
			long seconds = Math.floorDiv(v, perSecond);
			int nanos = (int) (Math.floorMod(v, perSecond) * nanosPer(unit));
			return adjustedToUTC ? Timestamp.from(Instant.ofEpochSecond(seconds, nanos))
				: Timestamp.valueOf(LocalDateTime.ofEpochSecond(seconds, nanos, ZoneOffset.UTC));
		}

		private static long nanosPer(LogicalType.TimeUnit unit) {
			return unit == LogicalType.TimeUnit.NANOS ? 1 : unit == LogicalType.TimeUnit.MICROS ? 1000 : 1000_000;
		}
	}
}
