/*
 * Models a Parquet logical type annotation and converts it to and from its Thrift union form.
 * Instances come from the factories, which route through of() so that DECIMAL, TIME, TIMESTAMP and
 * INTEGER get the subclass of their kind. read finds the single union member, builds the type with
 * of(), then readParameters fills scale/precision, adjustedToUTC/unit or bitWidth/signed. write
 * emits the same nesting in reverse. The type codes tested are Thrift's: 0 stop, 2 bool, 3 byte, 8
 * i32, 12 struct.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parquet logical type annotation of a schema element, with the parameters of DECIMAL (scale,
 * precision) and of TIME and TIMESTAMP (unit, UTC adjustment). read and write handle the Thrift
 * LogicalType union.
 */
public class LogicalType {
	/**
	 * One descriptor serves every struct begun in write.
	 */
	private static final StructDescriptor STRUCT_DESC = new StructDescriptor("LogicalType");

	public enum TimeUnit {
		MILLIS, MICROS, NANOS
	}

	private final LogicalTypeKind kind;
	/**
	 * These parameters are mutable and package-visible, so the factories and readParameters can
	 * fill them after construction. They mean something only for the kinds that use them.
	 */
	int scale;
	int precision;
	boolean adjustedToUTC;
	TimeUnit unit;

	LogicalType(LogicalTypeKind kind) {
		this.kind = kind;
	}

	public LogicalTypeKind kind() {
		return kind;
	}

	public static LogicalType stringType() {
		return new LogicalType(LogicalTypeKind.STRING);
	}

	public static LogicalType mapType() {
		return new LogicalType(LogicalTypeKind.MAP);
	}

	public static LogicalType listType() {
		return new LogicalType(LogicalTypeKind.LIST);
	}

	public static LogicalType enumType() {
		return new LogicalType(LogicalTypeKind.ENUM);
	}

	public static LogicalType dateType() {
		return new LogicalType(LogicalTypeKind.DATE);
	}

	public static LogicalType jsonType() {
		return new LogicalType(LogicalTypeKind.JSON);
	}

	public static LogicalType bsonType() {
		return new LogicalType(LogicalTypeKind.BSON);
	}

	public static LogicalType uuidType() {
		return new LogicalType(LogicalTypeKind.UUID);
	}

	public static LogicalType intervalType() {
		return new LogicalType(LogicalTypeKind.INTERVAL);
	}

	public static LogicalType mapKeyValueType() {
		return new LogicalType(LogicalTypeKind.MAP_KEY_VALUE);
	}

	/**
	 * Scale comes first.
	 */
	public static LogicalType decimalType(int scale, int precision) {
		// Going through of() makes the object a DecimalType. decimalType(2, 10) has scale 2 and
		// precision 10, so 12345 unscaled reads as 123.45.
		LogicalType type = of(LogicalTypeKind.DECIMAL);
		type.scale = scale;
		type.precision = precision;
		return type;
	}

	public static LogicalType timeType(boolean adjustedToUTC, TimeUnit unit) {
		return timed(LogicalTypeKind.TIME, adjustedToUTC, unit);
	}

	public static LogicalType timestampType(boolean adjustedToUTC, TimeUnit unit) {
		return timed(LogicalTypeKind.TIMESTAMP, adjustedToUTC, unit);
	}

	public static LogicalType intType(int bitWidth, boolean signed) {
		return new IntLogicalType(bitWidth, signed);
	}

	public static LogicalType signedIntType(int bitWidth) {
		return new IntLogicalType(bitWidth, true);
	}

	private static LogicalType timed(LogicalTypeKind kind, boolean adjustedToUTC, TimeUnit unit) {
		LogicalType type = of(kind);
		type.adjustedToUTC = adjustedToUTC;
		type.unit = unit;
		return type;
	}

	/**
	 * A type of the kind, of the class that gives its parameters (DecimalType, TimeType,
	 * TimestampType, IntLogicalType).
	 */
	static LogicalType of(LogicalTypeKind kind) {
		// An INTEGER built here starts with bitWidth 0 and signed, until readParameters sets them.
		return kind == LogicalTypeKind.DECIMAL ? new DecimalType() : kind == LogicalTypeKind.TIME ? new TimeType()
			: kind == LogicalTypeKind.TIMESTAMP ? new TimestampType()
			: kind == LogicalTypeKind.INTEGER ? new IntLogicalType(0, true) : new LogicalType(kind);
	}

	/**
	 * Reads the union. A member this reader does not know is skipped and gives null.
	 */
	static LogicalType read(InputStream in, ThriftProtocol protocol) throws IOException {
		LogicalType result = null;
		protocol.readStructBegin();
		// The loop runs until the stop field. If several known members appear, the last one wins.
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			LogicalTypeKind kind = LogicalTypeKind.byId(field.id);
			// Only struct-typed members with a known id are accepted; byId rejects id 0, so
			// INTERVAL and MAP_KEY_VALUE are never read from the union.
			if (kind == null || field.type != 12) {
				ProtocolSkipper.skip(protocol, field.type, in);
				continue;
			}
			result = of(kind);
			result.readParameters(in, protocol);
		}
		protocol.readStructEnd();
		// Callers get null for an empty union or one with only unknown members.
		return result;
	}

	/**
	 * DecimalType {1 scale, 2 precision}, TimeType and TimestampType {1 isAdjustedToUTC, 2 unit},
	 * IntType {1 bitWidth, 2 isSigned}; the other members are empty structs.
	 */
	private void readParameters(InputStream in, ThriftProtocol protocol) throws IOException {
		protocol.readStructBegin();
		for (FieldDescriptor field = protocol.readFieldBegin(in); field.type != 0; field = protocol.readFieldBegin(in)) {
			// Any i32 field other than id 1 is taken as the precision.
			if (kind == LogicalTypeKind.DECIMAL && field.type == 8) {
				if (field.id == 1) {
					scale = protocol.readI32(in);
				} else {
					precision = protocol.readI32(in);
				}
			} else if ((kind == LogicalTypeKind.TIME || kind == LogicalTypeKind.TIMESTAMP) && field.id == 1 && field.type == 2) {
				adjustedToUTC = protocol.readBool(in);
			} else if ((kind == LogicalTypeKind.TIME || kind == LogicalTypeKind.TIMESTAMP) && field.id == 2 && field.type == 12) {
				protocol.readStructBegin();
				for (FieldDescriptor u = protocol.readFieldBegin(in); u.type != 0; u = protocol.readFieldBegin(in)) {
					if (u.id >= 1 && u.id <= 3) {
						// Member ids 1, 2 and 3 map by ordinal to MILLIS, MICROS and NANOS. Any
						// other id leaves unit as it was, which is null if it was never set.
						unit = TimeUnit.values()[u.id - 1];
					}
					// Each unit member is itself a struct, so its body is skipped after the id has
					// chosen the unit.
					ProtocolSkipper.skip(protocol, u.type, in);
				}
				protocol.readStructEnd();
			} else if (this instanceof IntLogicalType && field.id == 1 && field.type == 3) {
				((IntLogicalType) this).bitWidth = protocol.readByte(in);
			} else if (this instanceof IntLogicalType && field.id == 2 && field.type == 2) {
				((IntLogicalType) this).signed = protocol.readBool(in);
			} else {
				// Skipping unknown fields keeps the stream positioned at the next field.
				ProtocolSkipper.skip(protocol, field.type, in);
			}
		}
		protocol.readStructEnd();
	}

	/**
	 * Writes the union with the one member of this kind. Kinds without a union id are not written.
	 */
	void write(ThriftProtocol protocol, OutputStream out) throws IOException {
		protocol.writeStructBegin(STRUCT_DESC);
		// The field id is kind.id, the same id read maps back through byId.
		protocol.writeFieldBegin(new FieldDescriptor(kind.name(), (byte) 12, kind.id), out);
		protocol.writeStructBegin(STRUCT_DESC);
		if (kind == LogicalTypeKind.DECIMAL) {
			protocol.writeFieldBegin(new FieldDescriptor("scale", (byte) 8, (short) 1), out);
			protocol.writeI32(scale, out);
			protocol.writeFieldBegin(new FieldDescriptor("precision", (byte) 8, (short) 2), out);
			protocol.writeI32(precision, out);
		} else if (kind == LogicalTypeKind.TIME || kind == LogicalTypeKind.TIMESTAMP) {
			protocol.writeFieldBegin(new FieldDescriptor("isAdjustedToUTC", (byte) 2, (short) 1), out);
			protocol.writeBool(adjustedToUTC, out);
			protocol.writeFieldBegin(new FieldDescriptor("unit", (byte) 12, (short) 2), out);
			protocol.writeStructBegin(STRUCT_DESC);
			// The unit is written as member ordinal + 1, mirroring read's mapping; TIME and
			// TIMESTAMP need a unit set here.
			protocol.writeFieldBegin(new FieldDescriptor(unit.name(), (byte) 12, (short) (unit.ordinal() + 1)), out);
			protocol.writeStructBegin(STRUCT_DESC);
			// This closes the empty unit member, then the unit union.
			protocol.writeFieldStop(out);
			protocol.writeStructEnd();
			protocol.writeFieldStop(out);
			protocol.writeStructEnd();
		} else if (this instanceof IntLogicalType) {
			protocol.writeFieldBegin(new FieldDescriptor("bitWidth", (byte) 3, (short) 1), out);
			protocol.writeByte((byte) ((IntLogicalType) this).bitWidth, out);
			protocol.writeFieldBegin(new FieldDescriptor("isSigned", (byte) 2, (short) 2), out);
			protocol.writeBool(((IntLogicalType) this).signed, out);
		}
		// This stop ends the parameter struct; the final stop and end close the outer union, in
		// the same nesting read expects.
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
		protocol.writeFieldStop(out);
		protocol.writeStructEnd();
	}
}
