/*
 * Adapts Thrift's TCompactProtocol to plain Java streams: each call first points the single
 * transport at the given stream, then delegates, and turns any TException into an IOException.
 * Struct begin and end take no stream because they only save and restore the protocol's last field
 * id. Reads and writes must follow the wire order, since the protocol carries the last field id
 * and a pending boolean field from one call to the next.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift compact protocol, as Parquet uses it for the footer and the page headers. Each read or
 * write names its stream; the struct and field state (field id deltas, pending booleans) lives in
 * the one protocol object, so a struct and the structs nested in it use the same instance.
 */
public class ThriftProtocol {
	/**
	 * The only transport the protocol is bound to; on(...) swaps its stream before each delegated
	 * call.
	 */
	private final StreamTransport transport = new StreamTransport();
	private final TCompactProtocol protocol = new TCompactProtocol(transport);

	public void readStructBegin() throws IOException {
		try {
			// Saves the enclosing struct's last field id so field deltas in this struct start from
			// zero; readStructEnd brings it back.
			protocol.readStructBegin();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void readStructEnd() throws IOException {
		try {
			protocol.readStructEnd();
		} catch (TException e) {
			throw failure(e);
		}
	}

	/**
	 * Type 0 (stop) ends the struct.
	 */
	public FieldDescriptor readFieldBegin(InputStream in) throws IOException {
		try {
			// A field id is stored as a delta from the previous field of the same struct, so
			// fields must be read in stream order; a boolean field's value is kept pending for the
			// next readBool.
			TField field = on(in).readFieldBegin();
			return new FieldDescriptor(field.name, field.type, field.id);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public ListHeader readListBegin(InputStream in) throws IOException {
		try {
			// No per-element header follows; the caller reads size values of elemType, and there
			// is no list end to read.
			TList list = on(in).readListBegin();
			return new ListHeader(list.elemType, list.size);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public boolean readBool(InputStream in) throws IOException {
		try {
			// Returns the value held from the preceding boolean field header when one is pending;
			// otherwise it reads one byte, as for a list element.
			return on(in).readBool();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public byte readByte(InputStream in) throws IOException {
		try {
			return on(in).readByte();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public int readI32(InputStream in) throws IOException {
		try {
			return on(in).readI32();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public long readI64(InputStream in) throws IOException {
		try {
			return on(in).readI64();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public String readString(InputStream in) throws IOException {
		try {
			return on(in).readString();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public BinaryValue readBinary(InputStream in) throws IOException {
		try {
			ByteBuffer buf = on(in).readBinary();
			// Copies exactly the buffer's remaining bytes into an array of that length for
			// BinaryValue to hold.
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);
			return new BinaryValue(bytes);
		} catch (TException e) {
			throw failure(e);
		}
	}

	/**
	 * Skips one value of the given wire type, nested structs and lists included.
	 */
	void skip(byte type, InputStream in) throws IOException {
		try {
			TProtocolUtil.skip(on(in), type);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeStructBegin(StructDescriptor struct) throws IOException {
		try {
			// The compact format writes nothing for a struct header; only the name is passed on.
			protocol.writeStructBegin(new TStruct(struct.name));
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeStructEnd() throws IOException {
		try {
			protocol.writeStructEnd();
		} catch (TException e) {
			throw failure(e);
		}
	}

	/**
	 * A boolean field is written by the writeBool that follows, which carries the value in the
	 * field header.
	 */
	public void writeFieldBegin(FieldDescriptor field, OutputStream out) throws IOException {
		try {
			// An id 1 to 15 above the previous field's fits in the header byte; any other id adds
			// a zigzag varint.
			on(out).writeFieldBegin(field);
		} catch (TException e) {
			throw failure(e);
		}
	}

	/**
	 * A compact field has no end marker, so nothing is written and no stream is needed.
	 */
	public void writeFieldEnd() {
	}

	public void writeFieldStop(OutputStream out) throws IOException {
		try {
			// Writes the zero byte that readFieldBegin reports as stop; writeStructEnd must still
			// follow to restore the outer struct's last field id.
			on(out).writeFieldStop();
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeListBegin(ListHeader list, OutputStream out) throws IOException {
		try {
			// A size up to 14 shares one byte with the element type; a larger size follows as a
			// varint.
			on(out).writeListBegin(new TList(list.elemType, list.size));
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeListEnd() {
	}

	public void writeBool(boolean value, OutputStream out) throws IOException {
		try {
			// After a boolean field's writeFieldBegin this completes the field header; as a list
			// element it writes one byte.
			on(out).writeBool(value);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeByte(byte value, OutputStream out) throws IOException {
		try {
			on(out).writeByte(value);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeI32(int value, OutputStream out) throws IOException {
		try {
			// Written as a zigzag varint, so small negatives stay short: -1 becomes 1, a single
			// byte.
			on(out).writeI32(value);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeI64(long value, OutputStream out) throws IOException {
		try {
			on(out).writeI64(value);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeString(String value, OutputStream out) throws IOException {
		try {
			on(out).writeString(value);
		} catch (TException e) {
			throw failure(e);
		}
	}

	public void writeBinary(BinaryValue value, OutputStream out) throws IOException {
		try {
			// The length goes first as a varint, then the bytes of the array.
			on(out).writeBinary(ByteBuffer.wrap(value.bytes));
		} catch (TException e) {
			throw failure(e);
		}
	}

	private TCompactProtocol on(InputStream in) {
		// Only the input side changes; the output stream an earlier write set stays until the next
		// write replaces it.
		transport.in = in;
		return protocol;
	}

	private TCompactProtocol on(OutputStream out) {
		transport.out = out;
		return protocol;
	}

	/**
	 * An IOException of the stream comes back as it was; a protocol error (bad type, negative
	 * size) becomes an IOException that names it.
	 */
	private static IOException failure(TException e) {
		// StreamTransport wraps each stream IOException as the TTransportException's cause, which
		// comes back here unchanged.
		if (e.getCause() instanceof IOException) {
			return (IOException) e.getCause();
		}
		// End of data reaches here with no cause and becomes "Invalid Thrift data: Unexpected end
		// of Thrift data".
		return new IOException("Invalid Thrift data: " + e.getMessage(), e);
	}

	/**
	 * Transport over the stream of the current call.
	 */
	private static class StreamTransport extends TTransport {
		private final TConfiguration config = new TConfiguration();
		InputStream in;
		OutputStream out;

		public boolean isOpen() {
			return true;
		}

		public void open() {
		}

		public void close() {
		}

		public int read(byte[] buf, int off, int len) throws TTransportException {
			try {
				// A short read is returned as is; the library's readAll keeps calling until it has
				// every byte it asked for.
				int n = in.read(buf, off, len);
				if (n < 0) {
					// Thrift takes no -1, so end of stream mid-value becomes END_OF_FILE.
					throw new TTransportException(TTransportException.END_OF_FILE, "Unexpected end of Thrift data");
				}
				return n;
			} catch (IOException e) {
				throw new TTransportException(e);
			}
		}

		public void write(byte[] buf, int off, int len) throws TTransportException {
			try {
				out.write(buf, off, len);
			} catch (IOException e) {
				throw new TTransportException(e);
			}
		}

		public TConfiguration getConfiguration() {
			return config;
		}

		public void updateKnownMessageSize(long size) {
		}

		/**
		 * Doing nothing here means a declared string or container length is not compared with a
		 * message size limit; only the stream's end stops a read.
		 */
		public void checkReadBytesAvailable(long numBytes) {
		}
	}
}
