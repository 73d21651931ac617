/*
 * Reads and writes a Thrift key/value pair of strings through a ThriftProtocol; write puts out
 * fields in a form read accepts, and read checks that the key came.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift KeyValue struct of the file and column metadata: key (id 1, required) and value (id 2).
 */
public class KeyValue {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("KeyValue");
	private static final FieldDescriptor KEY_FIELD_DESC = new FieldDescriptor("key", (byte) 11, (short) 1);
	private static final FieldDescriptor VALUE_FIELD_DESC = new FieldDescriptor("value", (byte) 11, (short) 2);
	public String key;
	public String value;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// Fields may come in any order until one of type 0, the stop mark that writeFieldStop
		// writes.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id == 1 && field.type == 11) {
				key = protocol.readString(in);
			} else if (field.id == 2 && field.type == 11) {
				value = protocol.readString(in);
			} else {
				// An unknown id, or a known id with another wire type, is skipped whole so the
				// stream stays on the next field header.
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
		// The check runs after the struct end, so a missing key still consumes the whole struct.
		if (key == null) {
			throw new IOException("Required field 'key' was not present! Struct: KeyValue");
		}
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws Exception {
		protocol.writeStructBegin(STRUCT_DESC);
		protocol.writeFieldBegin(KEY_FIELD_DESC, out);
		protocol.writeString(key, out);
		if (value != null) {
			protocol.writeFieldBegin(VALUE_FIELD_DESC, out);
			protocol.writeString(value, out);
		}
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
