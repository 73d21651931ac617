package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes the field writes of a row writer for a flat schema (each column a field of the root) and
 * keeps the row group being written: per column its PLAIN-encoded values, their definition levels
 * and statistics. writeRowGroup writes each column as one uncompressed data page.
 */
public class ColumnWriter {
	private final ColumnData[] data;
	private ColumnData field;
	private int rowCount;

	public ColumnWriter(ArrayList<ColumnDescriptor> columns) {
		data = new ColumnData[columns.size()];
		for (int i = 0; i < data.length; i++)
			data[i] = new ColumnData(columns.get(i));
	}

	public int getRowCount() {
		return rowCount;
	}

	public void startRow() {
		for (ColumnData d : data)
			d.written = false;
	}

	public void startField(String name, int index) {
		field = data[index];
	}

	/**
	 * Fails when the field got no value.
	 */
	public void endField(String name, int index) throws QueryException {
		if (!data[index].written)
			throw Messages.createError("No value was written for the column {0}.", name);
		field = null;
	}

	/**
	 * A column that got no field in the row is null in it; a REQUIRED one can't be.
	 */
	public void endRow() throws QueryException {
		for (ColumnData d : data)
			if (!d.written)
				d.addNull();
		rowCount++;
	}

	public void addBoolean(boolean value) throws QueryException {
		field.check(value, PhysicalType.BOOLEAN);
		if (value)
			field.bits |= 1 << field.bitCount;
		if (++field.bitCount == 8) {
			field.values.write(field.bits);
			field.bits = field.bitCount = 0;
		}
	}

	/**
	 * An INT64 column takes the value widened.
	 */
	public void addInt(int value) throws QueryException {
		if (field.column.getPhysicalType() == PhysicalType.INT64) {
			addLong(value);
			return;
		}
		field.check(value, PhysicalType.INT32);
		writeLittleEndian(field.values, value, 4);
	}

	public void addLong(long value) throws QueryException {
		field.check(value, PhysicalType.INT64);
		writeLittleEndian(field.values, value, 8);
	}

	/**
	 * A DOUBLE column takes the value widened.
	 */
	public void addFloat(float value) throws QueryException {
		if (field.column.getPhysicalType() == PhysicalType.DOUBLE) {
			addDouble(value);
			return;
		}
		field.check(Float.isNaN(value) ? null : value, PhysicalType.FLOAT);
		writeLittleEndian(field.values, Float.floatToIntBits(value), 4);
	}

	public void addDouble(double value) throws QueryException {
		field.check(Double.isNaN(value) ? null : value, PhysicalType.DOUBLE);
		writeLittleEndian(field.values, Double.doubleToLongBits(value), 8);
	}

	/**
	 * BYTE_ARRAY values go behind their length; a FIXED_LEN_BYTE_ARRAY value must have the
	 * column's length and an INT96 one 12 bytes.
	 */
	public void addBinary(Binary value) throws QueryException {
		PhysicalType type = field.column.getPhysicalType();
		byte[] bytes = value.getBytes();
		int length = type == PhysicalType.INT96 ? 12 : type == PhysicalType.FIXED_LEN_BYTE_ARRAY ? field.column.getFixedLength() : -1;
		if (type == PhysicalType.BYTE_ARRAY)
			writeLittleEndian(field.values, bytes.length, 4);
		else if (bytes.length != length || length < 0)
			throw Messages.createError("The value for the column {0} takes {1} bytes; the column holds {2} bytes.",
				field.column.name, bytes.length, length < 0 ? type : length);
		field.check(null, type);
		field.values.write(bytes, 0, bytes.length);
	}

	/**
	 * Writes the columns' pages at offset (the position of out in the file) and gives the row
	 * group that describes them.
	 */
	public RowGroup2 writeRowGroup(OutputStream out, long offset) throws Exception {
		ArrayList<ColumnChunk> chunks = new ArrayList<ColumnChunk>();
		long total = 0;
		for (ColumnData d : data) {
			ColumnChunk chunk = d.writePage(out, offset, rowCount);
			chunks.add(chunk);
			offset += chunk.metaData.totalCompressedSize;
			total += chunk.metaData.totalUncompressedSize;
		}
		return new RowGroup2(chunks, total, rowCount);
	}

	static void writeLittleEndian(ByteArrayOutputStream out, long value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write((int) (value >>> (8 * i)));
	}

	/**
	 * One column of the row group.
	 */
	private static class ColumnData {
		final ColumnDescriptor column;
		final ByteArrayOutputStream values = new ByteArrayOutputStream();
		// the definition level of each value: 0 null, 1 set
		final ByteArrayOutputStream levels = new ByteArrayOutputStream();
		final boolean withStatistics;
		int bits;
		int bitCount;
		boolean written;
		long nulls;
		Comparable<Object> min;
		Comparable<Object> max;

		ColumnData(ColumnDescriptor column) {
			this.column = column;
			PhysicalType type = column.getPhysicalType();
			// Min and max are kept for the types whose signed order is their values' order.
			withStatistics = type != PhysicalType.BYTE_ARRAY && type != PhysicalType.FIXED_LEN_BYTE_ARRAY
				&& type != PhysicalType.INT96 && !ParquetUtils.isUnsigned(column.getOriginalType(), column.getLogicalType());
		}

		/**
		 * Takes a value of the physical type for the field (one per row); a null value counts
		 * but has no order (NaN, binaries).
		 */
		@SuppressWarnings("unchecked")
		void check(Object value, PhysicalType type) throws QueryException {
			if (column.getPhysicalType() != type)
				throw Messages.createError("The column {0} holds {1} values, not {2} ones.", column.name,
					column.getPhysicalType(), type);
			if (written)
				throw Messages.createError("The column {0} got two values in one row.", column.name);
			written = true;
			levels.write(1);
			if (withStatistics && value != null) {
				Comparable<Object> v = (Comparable<Object>) value;
				if (min == null || v.compareTo(min) < 0)
					min = v;
				if (max == null || v.compareTo(max) > 0)
					max = v;
			}
		}

		void addNull() throws QueryException {
			if (column.isRequired())
				throw Messages.createError("The column {0} can't be null.", column.name);
			levels.write(0);
			nulls++;
		}

		ColumnChunk writePage(OutputStream out, long offset, int rowCount) throws Exception {
			if (bitCount > 0) {
				values.write(bits);
				bits = bitCount = 0;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (!column.isRequired()) {
				byte[] runs = encodeLevels(levels.toByteArray());
				writeLittleEndian(body, runs.length, 4);
				body.write(runs);
			}
			values.writeTo(body);

			DataPageHeader page = new DataPageHeader();
			page.numValues = rowCount;
			page.encoding = "PLAIN";
			page.definitionLevelEncoding = "RLE";
			page.repetitionLevelEncoding = "RLE";
			PageHeader header = new PageHeader("DATA_PAGE", body.size(), body.size());
			header.setDataPageHeader(page);
			ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
			header.write(new ThriftProtocol(), headerBytes);
			headerBytes.writeTo(out);
			body.writeTo(out);

			ArrayList<String> encodings = new ArrayList<String>();
			encodings.add("PLAIN");
			encodings.add("RLE");
			ArrayList<String> path = new ArrayList<String>();
			path.add(column.name);
			long size = headerBytes.size() + body.size();
			ColumnMetaData meta = new ColumnMetaData(column.getPhysicalType(), encodings, path, "UNCOMPRESSED", rowCount,
				size, size, offset);
			meta.statistics = statistics();
			ColumnChunk chunk = new ColumnChunk();
			chunk.fileOffset = offset;
			chunk.metaData = meta;
			return chunk;
		}

		/**
		 * The null count, and min and max in PLAIN form when the column keeps them and has a
		 * value with an order; a zero minimum is -0.0 and a zero maximum +0.0.
		 */
		ColumnStatistics statistics() {
			ColumnStatistics stats = new ColumnStatistics();
			stats.setNullCount(nulls);
			if (min != null) {
				stats.min = new BinaryValue(plain(signedZero(min, true)));
				stats.max = new BinaryValue(plain(signedZero(max, false)));
			}
			return stats;
		}

		private static Object signedZero(Object value, boolean negative) {
			if (value instanceof Double && (Double) value == 0)
				return negative ? -0.0d : 0.0d;
			if (value instanceof Float && (Float) value == 0)
				return negative ? -0.0f : 0.0f;
			return value;
		}

		private static byte[] plain(Object value) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (value instanceof Boolean)
				out.write((Boolean) value ? 1 : 0);
			else if (value instanceof Integer)
				writeLittleEndian(out, (Integer) value, 4);
			else if (value instanceof Long)
				writeLittleEndian(out, (Long) value, 8);
			else if (value instanceof Float)
				writeLittleEndian(out, Float.floatToIntBits((Float) value), 4);
			else
				writeLittleEndian(out, Double.doubleToLongBits((Double) value), 8);
			return out.toByteArray();
		}

		/**
		 * The RLE/bit-packed hybrid form of levels of bit width 1, as RLE runs: the run length
		 * shifted left by one (a varint), then the level in one byte.
		 */
		private static byte[] encodeLevels(byte[] levels) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < levels.length;) {
				int j = i;
				while (j < levels.length && levels[j] == levels[i])
					j++;
				VarIntReader.write(out, (j - i) << 1);
				out.write(levels[i]);
				i = j;
			}
			return out.toByteArray();
		}
	}
}
