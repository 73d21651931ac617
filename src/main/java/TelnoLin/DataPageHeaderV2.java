/*
 * Reads and writes the v2 data page header as Thrift fields. read keeps the six i32 fields, the
 * is_compressed bool and the statistics struct when each id comes with its expected type, and
 * skips every other field. write emits them in id order and then the stop field. The encoding is
 * held as a name and carried on the wire as the integer code EncodingNames gives.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift DataPageHeaderV2 struct: num_values (id 1), num_nulls (2), num_rows (3), encoding (4),
 * the byte lengths of the definition (5) and repetition (6) levels, is_compressed (7, default true)
 * and statistics (8). The levels of a v2 page are never compressed.
 */
public class DataPageHeaderV2 {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("DataPageHeaderV2");
	private static final FieldDescriptor[] FIELD_DESCS = {
		new FieldDescriptor("num_values", (byte) 8, (short) 1),
		new FieldDescriptor("num_nulls", (byte) 8, (short) 2),
		new FieldDescriptor("num_rows", (byte) 8, (short) 3),
		new FieldDescriptor("encoding", (byte) 8, (short) 4),
		new FieldDescriptor("definition_levels_byte_length", (byte) 8, (short) 5),
		new FieldDescriptor("repetition_levels_byte_length", (byte) 8, (short) 6)};
	private static final FieldDescriptor IS_COMPRESSED_FIELD_DESC = new FieldDescriptor("is_compressed", (byte) 2, (short) 7);
	private static final FieldDescriptor STATISTICS_FIELD_DESC = new FieldDescriptor("statistics", (byte) 12, (short) 8);
	public int numValues;
	public int numNulls;
	public int numRows;
	public String encoding;
	public int definitionLevelsByteLength;
	public int repetitionLevelsByteLength;
	/**
	 * Starts true, so a header read without field 7 counts as compressed, which matches the
	 * field's default.
	 */
	public boolean isCompressed = true;
	public ColumnStatistics statistics;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			// A known id that comes with another type, such as id 3 sent as a bool, goes to the
			// skip branch, and its field keeps its value.
			if (field.id >= 1 && field.id <= 6 && field.type == 8) {
				int value = protocol.readI32(in);
				switch (field.id) {
				case 1: numValues = value; break;
				case 2: numNulls = value; break;
				case 3: numRows = value; break;
				case 4: encoding = EncodingNames.nameOf(value); break;
				case 5: definitionLevelsByteLength = value; break;
				// The range check lets only ids 1 to 6 through, so the default case is id 6.
				default: repetitionLevelsByteLength = value;
				}
			} else if (field.id == 7 && field.type == 2) {
				isCompressed = protocol.readBool(in);
			} else if (field.id == 8 && field.type == 12) {
				statistics = new ColumnStatistics();
				statistics.readFrom(in, protocol);
			} else {
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws IOException {
		protocol.writeStructBegin(STRUCT_DESC);
		int[] values = {numValues, numNulls, numRows, EncodingNames.codeOf(encoding), definitionLevelsByteLength,
			repetitionLevelsByteLength};
		for (int i = 0; i < values.length; i++) {
			protocol.writeFieldBegin(FIELD_DESCS[i], out);
			protocol.writeI32(values[i], out);
		}
		// is_compressed is written on every call, even at its default of true; statistics (id 8)
		// is written only when it is set.
		protocol.writeFieldBegin(IS_COMPRESSED_FIELD_DESC, out);
		protocol.writeBool(isCompressed, out);
		if (statistics != null) {
			protocol.writeFieldBegin(STATISTICS_FIELD_DESC, out);
			statistics.writeTo(protocol, out);
		}
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
