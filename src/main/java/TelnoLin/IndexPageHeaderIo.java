/*
 * Reads and writes a Thrift struct named IndexPageHeader that carries no fields: read skips each
 * field until the stop marker, and write emits only struct begin, stop and end.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IndexPageHeaderIo {
	private static final StructDescriptor indexPageHeaderName = new StructDescriptor("IndexPageHeader");

	public IndexPageHeaderIo() {
	}

	public void read(InputStream iprot, ThriftProtocol oprot) throws Exception {
		oprot.readStructBegin();

		while(true) {
			FieldDescriptor schemeFiled = oprot.readFieldBegin(iprot);
			// Field type 0 is the Thrift stop marker; the struct end is read before returning.
			if (schemeFiled.type == 0) {
				oprot.readStructEnd();
				return;
			}
			// the header has no known fields, so every field is skipped
			switch(schemeFiled.id) {
				default:
					ProtocolSkipper.skip(oprot, schemeFiled.type, iprot);
			}
		}
	}

	public void write(ThriftProtocol oprot, OutputStream out) throws IOException {
		oprot.writeStructBegin(indexPageHeaderName);
		oprot.writeFieldStop(out);
		oprot.writeStructEnd();
	}

}
