/*
 * Reads and writes one schema element of a Parquet footer as a Thrift struct. read walks the
 * fields until the stop field and dispatches on each field's id and Thrift type. It skips any
 * field it does not know, then requires a name and derives logicalKind. write emits only the
 * fields that carry something, then a stop field. REPETITIONS maps the Thrift repetition number to
 * the string kept in repetitionType, in both directions.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thrift SchemaElement struct: one node of the flat, depth-first schema list of the footer. A
 * group has numChildren > 0 and no physical type; the first element is the root.
 */
public class SchemaElement {
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("SchemaElement");
	/**
	 * Type byte 8 is the Thrift i32, 11 is binary/string and 12 is struct; the short is the field
	 * id that read matches on.
	 */
	private static final FieldDescriptor TYPE_FIELD_DESC = new FieldDescriptor("type", (byte) 8, (short) 1);
	private static final FieldDescriptor TYPE_LENGTH_FIELD_DESC = new FieldDescriptor("type_length", (byte) 8, (short) 2);
	private static final FieldDescriptor REPETITION_TYPE_FIELD_DESC = new FieldDescriptor("repetition_type", (byte) 8, (short) 3);
	private static final FieldDescriptor NAME_FIELD_DESC = new FieldDescriptor("name", (byte) 11, (short) 4);
	private static final FieldDescriptor NUM_CHILDREN_FIELD_DESC = new FieldDescriptor("num_children", (byte) 8, (short) 5);
	private static final FieldDescriptor CONVERTED_TYPE_FIELD_DESC = new FieldDescriptor("converted_type", (byte) 8, (short) 6);
	private static final FieldDescriptor SCALE_FIELD_DESC = new FieldDescriptor("scale", (byte) 8, (short) 7);
	private static final FieldDescriptor PRECISION_FIELD_DESC = new FieldDescriptor("precision", (byte) 8, (short) 8);
	private static final FieldDescriptor FIELD_ID_FIELD_DESC = new FieldDescriptor("field_id", (byte) 8, (short) 9);
	private static final FieldDescriptor LOGICAL_TYPE_FIELD_DESC = new FieldDescriptor("logicalType", (byte) 12, (short) 10);
	/**
	 * The position is the Thrift repetition value: 0 REQUIRED, 1 OPTIONAL, 2 REPEATED.
	 */
	private static final String[] REPETITIONS = {"REQUIRED", "OPTIONAL", "REPEATED"};
	public PhysicalType type = PhysicalType.NONE;
	public int typeLength;
	// REQUIRED, OPTIONAL or REPEATED; null on the root.
	public String repetitionType;
	public String name;
	public int numChildren;
	public ConvertedType convertedType = ConvertedType.NONE;
	public int scale;
	public int precision;
	public Integer fieldId;
	public LogicalType logicalType;
	// Kind of logicalType, or LIST / MAP from the converted type of a file written without one.
	public LogicalTypeKind logicalKind;

	public void read(InputStream in, ThriftProtocol protocol) throws Exception {
		protocol.readStructBegin();
		// The stop field has type 0, so the loop ends at the struct's end.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			if (field.id == 4 && field.type == 11) {
				name = protocol.readString(in);
			} else if (field.id == 10 && field.type == 12) {
				logicalType = LogicalType.read(in, protocol);
			} else if (field.id >= 1 && field.id <= 9 && field.type == 8) {
				int value = protocol.readI32(in);
				switch (field.id) {
				case 1: type = PhysicalType.of(value); break;
				case 2: typeLength = value; break;
				// An out-of-range value leaves repetitionType null, so write then omits field 3.
				case 3: repetitionType = value >= 0 && value < 3 ? REPETITIONS[value] : null; break;
				case 5: numChildren = value; break;
				case 6: convertedType = ConvertedType.of(value); break;
				case 7: scale = value; break;
				case 8: precision = value; break;
				default: fieldId = value;
				}
			} else {
				// A field with an unknown id or an unexpected type is skipped whole, so extra
				// fields do not break the read.
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
		// name is the only field whose absence fails the read.
		if (name == null) {
			throw new IOException("Required field 'name' was not present! Struct: SchemaElement");
		}
		if (logicalType != null) {
			logicalKind = logicalType.kind();
		} else if (convertedType == ConvertedType.LIST || convertedType == ConvertedType.MAP) {
			logicalKind = convertedType == ConvertedType.LIST ? LogicalTypeKind.LIST : LogicalTypeKind.MAP;
		}
	}

	/**
	 * Optional fields go out only when they carry something: the type unless NONE, the length of a
	 * fixed-length type, scale and precision of a decimal.
	 */
	public void write(ThriftProtocol protocol, OutputStream out) throws Exception {
		protocol.writeStructBegin(STRUCT_DESC);
		if (type != PhysicalType.NONE) {
			// The enum's ordinal is the value on the wire, and read maps it back with
			// PhysicalType.of.
			writeI32(protocol, TYPE_FIELD_DESC, type.ordinal(), out);
		}
		if (type == PhysicalType.FIXED_LEN_BYTE_ARRAY) {
			writeI32(protocol, TYPE_LENGTH_FIELD_DESC, typeLength, out);
		}
		if (repetitionType != null) {
			// Writes the position in REPETITIONS, so OPTIONAL goes out as 1.
			writeI32(protocol, REPETITION_TYPE_FIELD_DESC, java.util.Arrays.asList(REPETITIONS).indexOf(repetitionType), out);
		}
		// The name is always written, because read rejects an element without one.
		protocol.writeFieldBegin(NAME_FIELD_DESC, out);
		protocol.writeString(name, out);
		// Only groups have children; leaves keep 0 and omit the field.
		if (numChildren > 0) {
			writeI32(protocol, NUM_CHILDREN_FIELD_DESC, numChildren, out);
		}
		if (convertedType != ConvertedType.NONE) {
			writeI32(protocol, CONVERTED_TYPE_FIELD_DESC, convertedType.ordinal(), out);
		}
		if (convertedType == ConvertedType.DECIMAL) {
			writeI32(protocol, SCALE_FIELD_DESC, scale, out);
			writeI32(protocol, PRECISION_FIELD_DESC, precision, out);
		}
		if (fieldId != null) {
			writeI32(protocol, FIELD_ID_FIELD_DESC, fieldId, out);
		}
		// A logical type whose kind id is 0 is left out.
		if (logicalType != null && logicalType.kind().id != 0) {
			protocol.writeFieldBegin(LOGICAL_TYPE_FIELD_DESC, out);
			logicalType.write(protocol, out);
		}
		// The stop field ends the struct, which is what read's loop waits for.
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}

	private static void writeI32(ThriftProtocol protocol, FieldDescriptor field, int value, OutputStream out) throws IOException {
		protocol.writeFieldBegin(field, out);
		protocol.writeI32(value, out);
	}
}
