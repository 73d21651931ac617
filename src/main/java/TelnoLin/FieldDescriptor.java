package TelnoLin;

import org.apache.thrift.protocol.TField;

/**
 * Name, wire type and id of one Thrift struct field. Wire types: 0 stop, 2 bool, 3 byte, 8 i32,
 * 10 i64, 11 string or binary, 12 struct, 15 list.
 */
public class FieldDescriptor extends TField {

	public FieldDescriptor(String name, byte type, short id) {
		super(name, type, id);
	}
}
