/*
 * Reads and writes the SortingColumn struct through a ThriftProtocol. read loops over fields until
 * the stop field. It takes a field only when both its id and its Thrift type match (8 is i32, 2 is
 * bool) and skips any other field whole. write always emits all three fields in id order, false
 * flags included, then the stop field.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift SortingColumn struct of a row group: column_idx (id 1), descending (2), nulls_first (3).
 */
public class SortingColumn {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("SortingColumn");
	private static final FieldDescriptor COLUMN_IDX_FIELD_DESC = new FieldDescriptor("column_idx", (byte) 8, (short) 1);
	private static final FieldDescriptor DESCENDING_FIELD_DESC = new FieldDescriptor("descending", (byte) 2, (short) 2);
	private static final FieldDescriptor NULLS_FIRST_FIELD_DESC = new FieldDescriptor("nulls_first", (byte) 2, (short) 3);
	public int columnIdx;
	public boolean descending;
	public boolean nullsFirst;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// A field of type 0 is the stop marker that ends the struct.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			// Checking the type as well means a known id with an unexpected type is skipped rather
			// than read the wrong way.
			if (field.id == 1 && field.type == 8) {
				columnIdx = protocol.readI32(in);
			} else if (field.id == 2 && field.type == 2) {
				descending = protocol.readBool(in);
			} else if (field.id == 3 && field.type == 2) {
				nullsFirst = protocol.readBool(in);
			} else {
				// Unknown fields are consumed by type, so the next readFieldBegin starts at a
				// field boundary.
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws Exception {
		protocol.writeStructBegin(STRUCT_DESC);
		protocol.writeFieldBegin(COLUMN_IDX_FIELD_DESC, out);
		protocol.writeI32(columnIdx, out);
		protocol.writeFieldBegin(DESCENDING_FIELD_DESC, out);
		protocol.writeBool(descending, out);
		protocol.writeFieldBegin(NULLS_FIRST_FIELD_DESC, out);
		protocol.writeBool(nullsFirst, out);
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
