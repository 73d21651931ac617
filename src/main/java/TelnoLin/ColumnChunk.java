/*
 * Reads and writes one column chunk of a row group in the Thrift protocol it is given. read walks
 * the fields until the stop field and keeps the three it knows; write emits the same three in id
 * order.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift ColumnChunk struct of a row group: file_path (id 1), file_offset (2, required) and the
 * column's meta_data (3). The page index and encryption fields are skipped.
 */
public class ColumnChunk {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("ColumnChunk");
	/**
	 * The type codes are the Thrift ones for string (11), i64 (10) and struct (12), each paired
	 * with the field id.
	 */
	private static final FieldDescriptor FILE_PATH_FIELD_DESC = new FieldDescriptor("file_path", (byte) 11, (short) 1);
	private static final FieldDescriptor FILE_OFFSET_FIELD_DESC = new FieldDescriptor("file_offset", (byte) 10, (short) 2);
	private static final FieldDescriptor META_DATA_FIELD_DESC = new FieldDescriptor("meta_data", (byte) 12, (short) 3);
	public String filePath;
	public long fileOffset;
	public ColumnMetaData metaData;

	/**
	 * A field is taken only when both its id and its type match; a known id with another type is
	 * skipped like an unknown field. Fields that are absent keep their current values, so
	 * fileOffset stays 0 when a fresh object reads no offset.
	 */
	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// A field type of 0 is the stop field that ends the struct.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id == 1 && field.type == 11) {
				filePath = protocol.readString(in);
			} else if (field.id == 2 && field.type == 10) {
				fileOffset = protocol.readI64(in);
			} else if (field.id == 3 && field.type == 12) {
				// Each meta_data field gets a new ColumnMetaData, so a repeated field replaces the
				// earlier one.
				metaData = new ColumnMetaData();
				metaData.read(in, protocol);
			} else {
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws Exception {
		protocol.writeStructBegin(STRUCT_DESC);
		// Null optional fields are left out, while file_offset is always written because it is
		// required.
		if (filePath != null) {
			protocol.writeFieldBegin(FILE_PATH_FIELD_DESC, out);
			protocol.writeString(filePath, out);
		}
		protocol.writeFieldBegin(FILE_OFFSET_FIELD_DESC, out);
		protocol.writeI64(fileOffset, out);
		if (metaData != null) {
			protocol.writeFieldBegin(META_DATA_FIELD_DESC, out);
			metaData.write(protocol, out);
		}
		// The stop field must come before the struct end, or a reader's field loop would not
		// terminate at this struct.
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
