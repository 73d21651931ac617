/*
 * Writes Parquet files with DuckDB's COPY into a per-test directory, reads them with
 * ParquetFileReader, and compares the values with what DuckDB returns for the same SELECT. The
 * reader is advanced one row group at a time with nextRowGroup. Within a group, each row is read
 * as a chain of schema arguments: next advances an argument's cursor and picks the following
 * argument from its children by repetition level. readRows flattens that chain into rows of
 * values, and record prints the raw repetition level, definition level and value of each entry for
 * nested data. toPageV2 rebuilds a small file byte by byte so that its only page becomes a
 * DATA_PAGE_V2.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Reads Parquet files that DuckDB writes and compares what ParquetFileReader's arguments yield
 * with what DuckDB itself reads.
 */
class ParquetFileReaderTest {
	// nulls in n and s, a dictionary-encoded s, dates before 1970, negative FIXED_LEN decimals
	private static final String TYPES = "SELECT i::INT AS id, CASE WHEN i % 5 = 0 THEN NULL ELSE i::INT * 10 END AS n, "
		+ "i::BIGINT * 1000000007 AS b, i / 3.0::DOUBLE AS d, CASE WHEN i % 7 = 0 THEN NULL ELSE 'v' || (i % 4) END AS s, "
		+ "i % 2 = 0 AS f, DATE '1969-12-25' + i::INT AS dt, TIMESTAMP '2021-03-04 05:06:07.123456' + to_seconds(i) AS ts, "
		+ "(i * 1.25)::DECIMAL(10,2) AS dec, (i * -1.5)::DECIMAL(30,3) AS bigdec FROM range(0, 2500) t(i)";

	/**
	 * Not static, so each test gets its own directory; write adds System.nanoTime to file names so
	 * several files in one test don't overwrite each other.
	 */
	@TempDir
	Path dir;

	/**
	 * SNAPPY, DuckDB's default, is ReadTest's.
	 */
	@ParameterizedTest
	@ValueSource(strings = {"GZIP", "ZSTD"})
	void readsEveryTypeAcrossRowGroupsWithEachCodec(String codec) throws Exception {
		// With 2500 rows and ROW_GROUP_SIZE 2048, DuckDB writes two row groups; readRows checks
		// that count.
		String file = write(TYPES, "COMPRESSION " + codec + ", ROW_GROUP_SIZE 2048");
		ParquetFileReader reader = new ParquetFileReader(file, null);
		// rowCount is the total over all row groups and is available before the first
		// nextRowGroup.
		assertEquals(2500, reader.rowCount);
		assertEquals(expected(TYPES), readRows(reader, 2));
	}

	/**
	 * DuckDB writes format V2 encodings in v1 pages; the DATA_PAGE_V2 case rewrites a page that
	 * DuckDB wrote.
	 */
	@Test
	void readsFormatV2EncodingsAndDataPagesV2() throws Exception {
		// b starts at -5000000000 for i = 0 and grows with i squared, and n mixes nulls with small
		// signed values. Together with the doubles, strings and booleans, this exercises the
		// encodings DuckDB picks for PARQUET_VERSION V2.
		String select = "SELECT i::BIGINT * i * 1000003 - 5000000000 AS b, CASE WHEN i % 3 = 0 THEN NULL ELSE (i * 7) % 13 - 6 END::INT AS n, "
			+ "i / 7.0::DOUBLE AS d, CASE WHEN i % 4 = 0 THEN NULL ELSE 'w' || (i % 9) END AS s, i % 3 = 1 AS f FROM range(0, 3000) t(i)";
		String file = write(select, "PARQUET_VERSION V2, COMPRESSION ZSTD");
		assertEquals(expected(select), readRows(new ParquetFileReader(file, null), 1));
		String single = "SELECT CASE WHEN i % 3 = 0 THEN NULL ELSE i * 1000 END::INT AS n FROM range(0, 100) t(i)";
		// The file is written uncompressed because toPageV2 copies the page body bytes as they are
		// and marks the new page as not compressed.
		String v2 = toPageV2(write(single, "COMPRESSION UNCOMPRESSED"));
		assertEquals(expected(single), readRows(new ParquetFileReader(v2, null), 1));
	}

	/**
	 * Each entry is column:repetition level:definition level:value, in the order the arguments'
	 * children lead through the columns.
	 */
	@Test
	void assemblesNestedRecordsByRepetitionLevels() throws Exception {
		// Row 0 has a NULL list l, row 1 an empty one, and row 2 holds [2, NULL]. ls holds two
		// structs, each with a list q, and the second struct's q is empty.
		String file = write("SELECT i AS id, CASE WHEN i = 0 THEN NULL WHEN i = 1 THEN [] ELSE [i, NULL] END AS l, "
			+ "{'a': i} AS st, [{'p': i, 'q': [i, i + 1]}, {'p': -i, 'q': []}] AS ls FROM range(0, 3) t(i)", "");
		ParquetFileReader reader = new ParquetFileReader(file, null);
		// The first row group is loaded before any cursor is read; each record call below consumes
		// one row.
		reader.nextRowGroup();
		Arguments.Argument[] args = reader.getSchema();
		// args[0] is id, and its chain runs through every leaf column. In row 0, l is NULL, so its
		// element has definition level 0 and no value. Row 1's empty list gives level 1. In row 2,
		// "element:1:2:null" has repetition level 1, so it continues the same list with its null
		// second item.
		assertEquals("id:0:1:0 element:0:0:null a:0:2:0 p:0:4:0 element:0:6:0 element:2:6:1 p:1:4:0 element:1:4:null",
			record(args[0]));
		assertEquals("id:0:1:1 element:0:1:null a:0:2:1 p:0:4:1 element:0:6:1 element:2:6:2 p:1:4:-1 element:1:4:null",
			record(args[0]));
		assertEquals("id:0:1:2 element:0:3:2 element:1:2:null a:0:2:2 p:0:4:2 element:0:6:2 element:2:6:3 p:1:4:-2 element:1:4:null",
			record(args[0]));
	}

	@Test
	void readsOnlyRequestedTopLevelColumnsAndRejectsBrokenFiles() throws Exception {
		String file = write("SELECT 1 AS a, {'x': 2, 'y': 3} AS st, 'c' AS c", "");
		// Asking for "st.x" keeps the whole top-level struct st, so both x and y come back. The
		// names follow file order, not request order.
		assertEquals(List.of("x", "y", "c"), names(new ParquetFileReader(file, new String[] {"c", "st.x"})));
		// "count(*)" names no column of the file, and the result has every column.
		assertEquals(List.of("a", "x", "y", "c"), names(new ParquetFileReader(file, new String[] {"count(*)"})));
		Path broken = dir.resolve("broken.parquet");
		byte[] bytes = Files.readAllBytes(Path.of(file));
		// Keeping only the second half leaves the file's tail but drops its start, and the
		// constructor has to reject that with ActionException.
		Files.write(broken, Arrays.copyOfRange(bytes, bytes.length / 2, bytes.length));
		assertThrows(ActionException.class, () -> new ParquetFileReader(broken.toString(), null));
	}

	private String write(String select, String options) throws Exception {
		String file = dir.resolve("t" + System.nanoTime() + ".parquet").toString();
		try (Connection db = DriverManager.getConnection("jdbc:duckdb:"); Statement st = db.createStatement()) {
			// An empty options string leaves DuckDB's default Parquet settings.
			st.execute("COPY (" + select + ") TO '" + file + "' (FORMAT PARQUET" + (options.isEmpty() ? "" : ", " + options) + ")");
		}
		return file;
	}

	/**
	 * Rewrites a file of one row group, one column and one PLAIN v1 page as a file whose page is a
	 * DATA_PAGE_V2: the definition levels drop their length prefix, which moves into the header.
	 */
	private static String toPageV2(String file) throws Exception {
		byte[] bytes = Files.readAllBytes(Path.of(file));
		// A Parquet file ends with a 4-byte little-endian footer length and the 4-byte magic, so
		// the footer lies just before those last 8 bytes.
		int footerLength = ByteBuffer.wrap(bytes, bytes.length - 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		FileMetaData footer = new FileMetaData();
		footer.read(new ByteArrayInputStream(bytes, bytes.length - 8 - footerLength, footerLength), footer);
		ColumnChunk chunk = footer.rowGroups.get(0).columns.get(0);
		// The stream starts at the first data page. The length is clamped to the end of the array,
		// so available() counts the bytes left to the end of the file.
		ByteArrayInputStream in = new ByteArrayInputStream(bytes, (int) chunk.metaData.dataPageOffset, bytes.length);
		PageHeader v1 = new PageHeader();
		v1.read(in, new ThriftProtocol());
		// The number of bytes consumed so far gives the offset of the first byte after the v1 page
		// header.
		int body = bytes.length - in.available();
		DataPageHeaderV2 page = new DataPageHeaderV2();
		page.numValues = page.numRows = v1.getDataPageHeader().numValues;
		page.encoding = v1.getDataPageHeader().encoding;
		// In the v1 page, the definition levels are preceded by their 4-byte little-endian length;
		// that value moves into the v2 header.
		page.definitionLevelsByteLength = ByteBuffer.wrap(bytes, body, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		page.isCompressed = false;
		// The v2 page body is the v1 body without that 4-byte prefix, and both of its sizes are
		// set to this value because the page is uncompressed.
		int size = v1.getCompressedPageSize() - 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("PAR1".getBytes());
		new PageHeader("DATA_PAGE_V2", size, size).setDataPageHeaderV2(page).write(new ThriftProtocol(), out);
		out.write(bytes, body + 4, size);
		// The page now starts right after the leading magic, at offset 4, and the chunk sizes
		// cover the new header plus the body.
		chunk.fileOffset = chunk.metaData.dataPageOffset = 4;
		chunk.metaData.totalCompressedSize = chunk.metaData.totalUncompressedSize = out.size() - 4;
		int start = out.size();
		footer.write(new ThriftProtocol(), out);
		// The footer length is the number of bytes written since start, followed by the closing
		// magic.
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(out.size() - start).array());
		out.write("PAR1".getBytes());
		Path result = Path.of(file + ".v2");
		Files.write(result, out.toByteArray());
		return result.toString();
	}

	/**
	 * Each row keeps DuckDB's getObject values; readRows turns java.sql.Date into LocalDate so
	 * that the two sides compare equal.
	 */
	private static List<List<Object>> expected(String select) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		try (Connection db = DriverManager.getConnection("jdbc:duckdb:"); Statement st = db.createStatement();
			ResultSet rs = st.executeQuery(select)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Walks the arguments once per row as the data-model writers do; dates become LocalDate.
	 */
	private static List<List<Object>> readRows(ParquetFileReader reader, int rowGroups) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		int groups = 0;
		while (reader.nextRowGroup()) {
			groups++;
			for (int i = 0; i < reader.getCurrentRowCount(); i++) {
				List<Object> row = new ArrayList<>();
				// One walk per row starts at the first schema argument and ends when next returns
				// a null child after the last column.
				for (Arguments.Argument arg = reader.getSchema()[0]; arg != null; arg = next(arg)) {
					// A definition level below minLevel means the value is null at some level, so
					// no value is read.
					Object value = arg.cursor.getDefinitionLevel() >= arg.minLevel ? arg.cursor.getValue() : null;
					row.add(value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate() : value);
				}
				rows.add(row);
			}
		}
		assertEquals(rowGroups, groups);
		return rows;
	}

	private static String record(Arguments.Argument first) throws Exception {
		StringBuilder entries = new StringBuilder();
		for (Arguments.Argument arg = first; arg != null; arg = next(arg)) {
			ValueCursor cursor = arg.cursor;
			entries.append(entries.length() > 0 ? " " : "").append(arg.node.getName()).append(':').append(cursor.getRepetitionLevel())
				.append(':').append(cursor.getDefinitionLevel()).append(':').append(cursor.getValue());
		}
		return entries.toString();
	}

	/**
	 * Moves the cursor on and picks the next argument by the repetition level of the next entry.
	 */
	private static Arguments.Argument next(Arguments.Argument arg) throws Exception {
		// The cursor is advanced first, so the repetition level read next belongs to the following
		// entry. A non-repeated argument always goes to child 0. A repeated argument uses that
		// level as the index: in row 2, level 1 after element 2 leads back to element for the
		// NULL.
		arg.cursor.advance();
		return arg.children[arg.repeatLevel == 0 ? 0 : arg.cursor.getRepetitionLevel()];
	}

	private static List<String> names(ParquetFileReader reader) throws Exception {
		List<String> names = new ArrayList<>();
		reader.nextRowGroup();
		for (Arguments.Argument arg : reader.getSchema()) {
			names.add(arg.node.getName());
		}
		// The reader is closed after the names of the first row group's schema are read.
		reader.close();
		return names;
	}
}
