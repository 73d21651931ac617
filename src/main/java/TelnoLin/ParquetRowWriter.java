/*
 * Writes rows of objects into a Parquet-style column writer. It checks each row's length against
 * the schema, skips null cells and turns each remaining value into binary, int, long, float,
 * double or boolean. The logical type decides first, and the physical type is the fallback.
 * setWriter must be called before writeRow. Logical and physical types are looked up once per
 * column when the writer is built.
 */
package TelnoLin;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class ParquetRowWriter extends RowWriteSupport {

	private final MessageSchema schema;
	private ColumnWriter writer;
	private final ArrayList<ColumnDescriptor> columns;
	private final TypeConverter converter;
	
	private final PhysicalType [] physicalTypes;
	private final LogicalType [] logicalTypes;

	public ParquetRowWriter(MessageSchema schema, TypeConverter converter)
		throws Exception {
		this.schema = schema;
		this.columns = schema.getColumns();
		this.converter = converter;
		
		physicalTypes = new PhysicalType[columns.size()];
		logicalTypes = new LogicalType[columns.size()];
		for (int i = 0; i < physicalTypes.length; i++) {
			ColumnDescriptor col = columns.get(i);
			physicalTypes[i] = col.getPhysicalType();
			logicalTypes[i] = col.getLogicalType();
			// A column with no logical type gets one derived from its older annotation and type
			// parameters.
			if (logicalTypes[i] == null) { // Not found, check if standard logical annotation
				ConvertedType annotation = col.getOriginalType();
				logicalTypes[i] = ParquetUtils.toLogicalType(annotation, col.getTypeParameters());
			}
		}
	}

	@Override
	public RowWriteSupport.WriterState newState(CodecContext provider) {
		return new RowWriteSupport.WriterState(schema, new HashMap<>());
	}

	@Override
	public void setWriter(ColumnWriter rowGroupWriter) {
		writer = rowGroupWriter;
	}

	@Override
	public void writeRow(ArrayList<Object> row) throws Exception {
		// A row with the wrong number of values is rejected before any field is started.
		if (row.size() != columns.size()) {
			throw ExceptionWrapper.create(
				new ErrorFactory(
					"Invalid input data. Expecting "
						+ columns.size()
						+ " columns. Input had "
						+ row.size()
						+ " columns ("
						+ columns
						+ ") : "
						+ row));
		}
		
		writer.startRow();

		for (int i = 0; i < columns.size(); i++) {
			Object val = row.get(i);
			// A null value starts no field, so that column is left empty in the row.
			if (val == null) continue;
			
			ColumnDescriptor column = columns.get(i);

			writer.startField(column.getPath()[0], i);

			// Byte arrays go straight out as binary, whatever the column's types.
			if (val instanceof byte[]) {
				writer.addBinary(toBinary(val));
				endColumn(column, i);
				continue;
			}
			
			LogicalType logicalType = logicalTypes[i];
			
			// Handle logical types
			if (logicalType != null) {
				LogicalTypeKind vType = logicalType.kind();
				// A UUID string is converted to its bytes. A UUID value of any other kind falls
				// through to the physical-type handling below.
				if (vType == LogicalTypeKind.UUID) {
					if (val instanceof String) {
						byte [] rv = StringUtils.uuidToBytes((String)val);					
						writer.addBinary(toBinary(rv));
						endColumn(column, i);
						continue;
					}
				} else if (vType == LogicalTypeKind.DECIMAL) {
					if (val instanceof String) {
						int scale = ((DecimalType) logicalType).getScale();
						BigDecimal rv =
							(BigDecimal) converter.convert(
								(Object) (String) val, Types.DECIMAL, scale);
						// INT32 and INT64 columns hold the unscaled value itself.
						if (physicalTypes[i] == PhysicalType.INT32 || physicalTypes[i] == PhysicalType.INT64) {
							if (physicalTypes[i] == PhysicalType.INT32) writer.addInt(rv.unscaledValue().intValueExact());
							else writer.addLong(rv.unscaledValue().longValueExact());
							endColumn(column, i);
							continue;
						}

						// The unscaled value is taken in big-endian two's complement and
						// sign-extended to the column's fixed length. For example, -1 gives
						// {0xFF}, which pads to FF FF FF FF for length 4, while a positive value
						// is padded with zero bytes.
						byte[] out = rv.unscaledValue().toByteArray();
						byte pad = (byte) ((rv.signum() < 0) ? -1 : 0);
						
						// Pad to fixed length if needed
						int fixed = column.getFixedLength();
						if (out.length < fixed) {
							ByteSequence padded = new ByteSequence(fixed);
							// Prepend sign bytes to get to fixed length
							for (int j = out.length; j < fixed; j++) {
								padded.append(pad);
							}
							padded.appendAll(out);
							out = padded.toByteArray();
						}

						try {
							writer.addBinary(toBinary(out));
						} catch (Exception e) {
							throw ExceptionWrapper.createWithCause(e,
								new ErrorFactory.ErrorBuilder().formatMessage(
									"Error serializing value {0} for '{1}'. {2}", val, column.name,
									StringUtils.getMessage(e))
								.setErrorCode(
									327684)
								.build());
						}
						endColumn(column, i);
						continue;
					}
				} else if (vType == LogicalTypeKind.DATE) {
					DateTimeValue date = 
						DateTimeValue.parse((String) val, false, true);
					// Stores whole days since the epoch; floorDiv puts a time 1 ms before the
					// epoch on day -1, not day 0.
					writer.addInt((int) Math.floorDiv(date.getTimeMillis(), 86400000L));
					endColumn(column, i);
					continue;
				} else if (vType == LogicalTypeKind.TIMESTAMP) {
					LogicalType.TimeUnit unit = ((TimestampType)logicalType).getUnit();
					
					DateTimeValue stamp = 
						DateTimeValue.parse((String) val, false, true);

					// Millisecond timestamps use the epoch milliseconds directly, and other units
					// are left to DateTimeValue.
					if (unit == LogicalType.TimeUnit.MILLIS) {
						writer.addLong(stamp.getTimeMillis());
						endColumn(column, i);
						continue;
					}
					writer.addLong(stamp.getTime(unit));
					endColumn(column, i);
					continue;
				} else if (vType == LogicalTypeKind.TIME) {
					LogicalType.TimeUnit unit = ((TimeType)logicalType).getUnit();
					TimeValue time = TimeValue.parse((String)val);

					if (unit == LogicalType.TimeUnit.MILLIS) {
						// Milliseconds since midnight: 01:02:03.004 gives 3600000 + 120000 + 3000
						// + 4 = 3723004.
						int out = time.getHours() * 60 * 60 * 1000 + time.getMinutes() * 60 * 1000 + time.getSeconds() * 1000 + time.getMillis();
						writer.addInt(out);
						endColumn(column, i);
						continue;
					}
					writer.addLong(time.getTime(unit));
					endColumn(column, i);
					continue;
				}
			}
			
			PhysicalType pType = physicalTypes[i];
			// Values here must be Strings, or raw bytes for binary columns. Any physical type not
			// listed writes no value, but the field is still ended.
			if (pType == PhysicalType.BYTE_ARRAY || pType == PhysicalType.FIXED_LEN_BYTE_ARRAY) {
				writer.addBinary(toBinary(val));
			} else if (pType == PhysicalType.BOOLEAN) {
				writer.addBoolean(
					StringUtils.toBoolean((String) val, false));
			} else if (pType == PhysicalType.FLOAT) {
				writer.addFloat(Float.parseFloat((String) val));
			} else if (pType == PhysicalType.DOUBLE) {
				writer.addDouble(Double.parseDouble((String) val));
			} else if (pType == PhysicalType.INT32) {
				writer.addInt(Integer.parseInt((String) val));
			} else if (pType == PhysicalType.INT64) {
				writer.addLong(Long.parseLong((String) val));
			}
			
			endColumn(column, i);
		}
		
		writer.endRow();
	}

	private void endColumn(ColumnDescriptor column, int ordinal)
		throws QueryException {
		writer.endField(column.getPath()[0], ordinal); // Only the first path element is used
	}

	/**
	 * Returns null for anything that is neither a String nor a byte array.
	 */
	private Binary toBinary(Object val) throws QueryException {
		if (val instanceof String) {
			return new Binary.BufferBacked(
				new ByteSequence((String) val), false);
		} else if (val instanceof byte[]) {
			return new Binary.BufferBacked(
				new ByteSequence((byte[]) val), false);
		}
		return null;
	}
}
