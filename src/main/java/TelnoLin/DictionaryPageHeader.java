/*
 * Reads and writes the dictionary page header as Thrift fields. read loops until the stop field,
 * storing num_values, the encoding name and is_sorted when each id comes with its expected type,
 * and skips anything else. write emits the fields in id order.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift DictionaryPageHeader struct: num_values (id 1), encoding (2) and is_sorted (3).
 */
public class DictionaryPageHeader {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("DictionaryPageHeader");
	private static final FieldDescriptor NUM_VALUES_FIELD_DESC = new FieldDescriptor("num_values", (byte) 8, (short) 1);
	private static final FieldDescriptor ENCODING_FIELD_DESC = new FieldDescriptor("encoding", (byte) 8, (short) 2);
	private static final FieldDescriptor IS_SORTED_FIELD_DESC = new FieldDescriptor("is_sorted", (byte) 2, (short) 3);
	public int numValues;
	public String encoding;
	/**
	 * Boolean rather than boolean, so a header without field 3 leaves this null, and write then
	 * omits the field.
	 */
	public Boolean isSorted;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id == 1 && field.type == 8) {
				numValues = protocol.readI32(in);
			} else if (field.id == 2 && field.type == 8) {
				encoding = EncodingNames.nameOf(protocol.readI32(in));
			} else if (field.id == 3 && field.type == 2) {
				// Type 2 is Thrift's bool. The same id sent with another type is skipped, and
				// isSorted keeps its earlier value.
				isSorted = protocol.readBool(in);
			} else {
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws IOException {
		protocol.writeStructBegin(STRUCT_DESC);
		// num_values and encoding are written on every call, whether or not read set them.
		protocol.writeFieldBegin(NUM_VALUES_FIELD_DESC, out);
		protocol.writeI32(numValues, out);
		protocol.writeFieldBegin(ENCODING_FIELD_DESC, out);
		protocol.writeI32(EncodingNames.codeOf(encoding), out);
		if (isSorted != null) {
			protocol.writeFieldBegin(IS_SORTED_FIELD_DESC, out);
			protocol.writeBool(isSorted, out);
		}
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
