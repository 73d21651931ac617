/*
 * Checks how ParquetUtils maps ColumnInfo to a Parquet MessageSchema and back, and what
 * ParquetFileWriter records and refuses. write builds the schema from the columns and hands it to
 * a ParquetRowWriter inside a ParquetFileWriter. It writes each row as a list of strings for the
 * TypeConverter, closes the writer and reads the footer back from disk, so the statistics checks
 * look at the file as written. Every write goes to the same path in the per-test directory. A
 * nullable column becomes OPTIONAL and any other column REQUIRED.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the write path: the Parquet schema of JDBC column types, and the statistics and
 * checks of the column writer.
 */
class ParquetWriteRulesTest {
	@TempDir
	Path dir;

	/**
	 * Only the name, type, scale, precision and nullability vary; the table name is "t" and the
	 * other fields are fixed.
	 */
	private static ColumnInfo column(String name, int type, int scale, int precision, boolean nullable) {
		return new ColumnInfo(0, null, null, "t", name, type, 0, 0, scale, precision, false, false, false, nullable, false,
				false, false, null, null, null);
	}

	@Test
	void jdbcTypesMapToParquetTypesAndBack() throws Exception {
		int[] types = { Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.BOOLEAN, Types.FLOAT,
				Types.DOUBLE, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.DECIMAL, Types.VARBINARY };
		ColumnInfo[] columns = new ColumnInfo[types.length];
		for (int i = 0; i < types.length; i++)
			columns[i] = column("c" + i, types[i], 2, 18, i % 2 == 0);
		MessageSchema schema = ParquetUtils.toParquetSchema(columns);
		// Element 0 is the root, with one child per column, and the columns follow from index 1,
		// hence i + 1 below.
		assertEquals(types.length, schema.get(0).numChildren);
		PhysicalType[] physical = { PhysicalType.INT32, PhysicalType.INT32, PhysicalType.INT32, PhysicalType.INT64,
				PhysicalType.BOOLEAN, PhysicalType.FLOAT, PhysicalType.DOUBLE, PhysicalType.BYTE_ARRAY, PhysicalType.INT32,
				PhysicalType.INT32, PhysicalType.INT64, PhysicalType.FIXED_LEN_BYTE_ARRAY, PhysicalType.BYTE_ARRAY };
		// VARBINARY has no type of its own: a byte array without annotation reads back as VARBINARY
		for (int i = 0; i < types.length; i++) {
			SchemaElement e = schema.get(i + 1);
			assertEquals(physical[i], e.type, e.name);
			assertEquals(i % 2 == 0 ? "OPTIONAL" : "REQUIRED", e.repetitionType, e.name);
			assertEquals(types[i], ParquetUtils.toJdbcType(e.logicalType, e.convertedType, e.type), e.name);
		}
		// Index 12 is the DECIMAL column, which is types[11] plus one for the root.
		SchemaElement decimal = schema.get(12);
		assertEquals(2, ((DecimalType) decimal.logicalType).getScale());
		assertEquals(18, decimal.precision);
		// the fewest bytes that hold 10^precision signed
		int[][] lengths = { { 1, 1 }, { 9, 4 }, { 10, 5 }, { 18, 8 }, { 38, 16 } };
		// Worked cases: 10^9 needs 30 bits plus a sign bit, which fits in 4 bytes; 10^10 needs 34
		// bits plus a sign bit, so 5 bytes; 10^38 needs 16 bytes.
		for (int[] l : lengths)
			assertEquals(l[1], ParquetUtils.toParquetSchema(new ColumnInfo[] { column("d", Types.DECIMAL, 0, l[0], true) })
					.get(1).typeLength, "precision " + l[0]);
		// A column name containing a space is rejected with QueryException.
		assertThrows(QueryException.class,
				() -> ParquetUtils.toParquetSchema(new ColumnInfo[] { column("a b", Types.INTEGER, 0, 0, true) }));
	}

	private FileMetaData write(ColumnInfo[] columns, Object[]... rows) throws Exception {
		String path = dir.resolve("s.parquet").toString();
		MessageSchema schema = ParquetUtils.toParquetSchema(columns);
		ParquetFileWriter writer = new ParquetFileWriter(path, new ParquetRowWriter(schema, new TypeConverter()), null);
		for (Object[] row : rows)
			writer.write(new ArrayList<Object>(Arrays.asList(row)));
		writer.close();
		return ParquetFileWriter.readFooter(path);
	}

	private static ColumnStatistics stats(FileMetaData footer, int column) {
		return footer.rowGroups.get(0).columns.get(column).metaData.statistics;
	}

	private static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	void statisticsCountNullsAndOrderOnlyWhatHasAnOrder() throws Exception {
		// Values are strings that the TypeConverter parses. Column z holds only zeros, to check
		// the signed-zero rule, and the nulls are spread so that each column has its own null
		// count.
		FileMetaData footer = write(
				new ColumnInfo[] { column("i", Types.INTEGER, 0, 0, true), column("d", Types.DOUBLE, 0, 0, true),
						column("s", Types.VARCHAR, 0, 0, true), column("b", Types.BOOLEAN, 0, 0, true),
						column("z", Types.DOUBLE, 0, 0, true) },
				new Object[] { "3", "NaN", "b", "true", "0" }, new Object[] { "-1", "2.5", null, null, "0" },
				new Object[] { null, "-4", "a", "false", "0" }, new Object[] { "7", null, null, null, "0" });
		assertEquals(4, footer.numRows);
		ColumnStatistics i = stats(footer, 0);
		// Column i has one null, in the third row, and its min and max are -1 and 7.
		assertEquals(1, i.nullCount);
		assertTrue(i.isNullCountSet());
		// The statistics hold the plain little-endian bytes of the value, 4 bytes for INT32 and 8
		// for DOUBLE.
		assertEquals(-1, le(i.min.bytes).getInt());
		assertEquals(7, le(i.max.bytes).getInt());
		// NaN has no order: it is left out of min and max
		ColumnStatistics d = stats(footer, 1);
		assertEquals(-4.0, le(d.min.bytes).getDouble());
		assertEquals(2.5, le(d.max.bytes).getDouble());
		// strings are ordered by unsigned bytes, which the signed min and max fields can't hold
		ColumnStatistics s = stats(footer, 2);
		assertEquals(2, s.nullCount);
		assertNull(s.min);
		assertNull(s.max);
		ColumnStatistics b = stats(footer, 3);
		// For booleans, false is written as byte 0 and true as byte 1; the two null entries don't
		// affect min or max.
		assertArrayEquals(new byte[] { 0 }, b.min.bytes);
		assertArrayEquals(new byte[] { 1 }, b.max.bytes);
		// a zero minimum is -0.0 and a zero maximum +0.0
		ColumnStatistics z = stats(footer, 4);
		assertEquals(Double.doubleToLongBits(-0.0), le(z.min.bytes).getLong());
		assertEquals(Double.doubleToLongBits(0.0), le(z.max.bytes).getLong());
	}

	@Test
	void valuesAColumnCantHoldAreRefused() throws Exception {
		ColumnInfo[] required = { column("id", Types.INTEGER, 0, 0, false) };
		// The null lands in the REQUIRED column id, and the error message has to name that column.
		Exception e = assertThrows(Exception.class, () -> write(required, new Object[] { null }));
		assertTrue(e.getMessage().contains("id"), e.getMessage());
		// 9999999.99 needs more digits than DECIMAL(5,2) has, so more bytes than its column
		ColumnInfo[] decimal = { column("p", Types.DECIMAL, 2, 5, true) };
		assertThrows(Exception.class, () -> write(decimal, new Object[] { "9999999.99" }));
		// After the failed writes, no s.parquet.tmp file is left in the directory.
		assertFalse(dir.resolve("s.parquet.tmp").toFile().exists());
	}
}
