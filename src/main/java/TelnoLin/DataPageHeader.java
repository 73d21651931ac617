/*
 * Reads and writes the v1 data page header in Thrift's field-by-field form. read walks the fields
 * until the stop field, keeps those whose id and type it knows and skips the rest. write emits the
 * four i32 fields in id order, then statistics when it is set, then the stop field. Encodings are
 * integer codes on the wire and names in the fields, and EncodingNames converts between the two.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift DataPageHeader struct (data page v1): num_values (id 1), encoding (2) and the encodings
 * of the definition (3) and repetition (4) levels, all required; statistics (5) is optional.
 */
public class DataPageHeader {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("DataPageHeader");
	private static final FieldDescriptor[] FIELD_DESCS = {
		new FieldDescriptor("num_values", (byte) 8, (short) 1),
		new FieldDescriptor("encoding", (byte) 8, (short) 2),
		new FieldDescriptor("definition_level_encoding", (byte) 8, (short) 3),
		new FieldDescriptor("repetition_level_encoding", (byte) 8, (short) 4)};
	private static final FieldDescriptor STATISTICS_FIELD_DESC = new FieldDescriptor("statistics", (byte) 12, (short) 5);
	public int numValues;
	public String encoding;
	public String definitionLevelEncoding;
	public String repetitionLevelEncoding;
	public ColumnStatistics statistics;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// The loop ends at a field of type 0, Thrift's stop marker. A known id that arrives with a
		// type other than 8 (i32) falls to the skip branch and leaves its field at 0 or null.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id >= 1 && field.id <= 4 && field.type == 8) {
				int value = protocol.readI32(in);
				switch (field.id) {
				case 1: numValues = value; break;
				case 2: encoding = EncodingNames.nameOf(value); break;
				case 3: definitionLevelEncoding = EncodingNames.nameOf(value); break;
				// The range check lets only ids 1 to 4 reach the switch, so the default case is id
				// 4.
				default: repetitionLevelEncoding = EncodingNames.nameOf(value);
				}
			} else if (field.id == 5 && field.type == 12) {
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
		int[] values = {numValues, EncodingNames.codeOf(encoding), EncodingNames.codeOf(definitionLevelEncoding),
			EncodingNames.codeOf(repetitionLevelEncoding)};
		for (int i = 0; i < values.length; i++) {
			protocol.writeFieldBegin(FIELD_DESCS[i], out);
			protocol.writeI32(values[i], out);
		}
		if (statistics != null) {
			protocol.writeFieldBegin(STATISTICS_FIELD_DESC, out);
			statistics.writeTo(protocol, out);
		}
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
