/*
 * Reads and writes a Parquet page-encoding statistic as a Thrift struct of three i32 fields: page
 * type, encoding and count. read turns the codes into names through PageHeader and EncodingNames
 * and skips unknown fields. write turns the names back into codes.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift PageEncodingStats struct: how many pages of a type (id 1) use an encoding (id 2).
 */
public class EncodingStats {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("PageEncodingStats");
	private static final FieldDescriptor PAGE_TYPE_FIELD_DESC = new FieldDescriptor("page_type", (byte) 8, (short) 1);
	private static final FieldDescriptor ENCODING_FIELD_DESC = new FieldDescriptor("encoding", (byte) 8, (short) 2);
	private static final FieldDescriptor COUNT_FIELD_DESC = new FieldDescriptor("count", (byte) 8, (short) 3);
	public String pageType;
	public String encoding;
	public int count;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// The loop ends at the stop field, whose type is 0. A field with a known id but a
		// different type is skipped like an unknown one.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id == 1 && field.type == 8) {
				pageType = new PageHeader().pageTypeName(protocol.readI32(in));
			} else if (field.id == 2 && field.type == 8) {
				encoding = EncodingNames.nameOf(protocol.readI32(in));
			} else if (field.id == 3 && field.type == 8) {
				count = protocol.readI32(in);
			} else {
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	public void write(ThriftProtocol protocol, OutputStream out) throws Exception {
		protocol.writeStructBegin(STRUCT_DESC);
		protocol.writeFieldBegin(PAGE_TYPE_FIELD_DESC, out);
		protocol.writeI32(ByteUtils.typeCode(pageType), out);
		protocol.writeFieldBegin(ENCODING_FIELD_DESC, out);
		// An encoding name that EncodingNames does not know, or a null name, is written as code
		// -1.
		protocol.writeI32(EncodingNames.codeOf(encoding), out);
		protocol.writeFieldBegin(COUNT_FIELD_DESC, out);
		protocol.writeI32(count, out);
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
