/*
 * Holds statistics for one column: max and min as binary values, a null count and a distinct
 * count. readFrom and writeTo move them to and from a Thrift-style struct through a
 * ThriftProtocol. readFrom loops over field headers until the stop type 0. It keeps fields whose
 * id and type match and skips the rest, so unknown or mistyped fields do not fail the read. A long
 * cannot be null, so the two counts are marked as present in isSet, while max and min count as
 * present when non-null. writeTo emits only present fields, then a stop marker.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ColumnStatistics {
    /**
     * The field ids 1 to 4 and their wire types here must match the ids and types checked in
     * readFrom.
     */
    private static final StructDescriptor structDesc = new StructDescriptor("Statistics");
    private static final FieldDescriptor maxField = new FieldDescriptor("max", (byte)11, (short)1);
    private static final FieldDescriptor minField = new FieldDescriptor("min", (byte)11, (short)2);
    private static final FieldDescriptor nullCountField = new FieldDescriptor("null_count", (byte)10, (short)3);
    private static final FieldDescriptor distinctCountField = new FieldDescriptor("distinct_count", (byte)10, (short)4);
    public BinaryValue max;
    public BinaryValue min;
    public long nullCount;
    public long distinctCount;
    /**
     * Index 0 marks nullCount as present and index 1 marks distinctCount. Entries start out null,
     * which reads as not present.
     */
    private Boolean[] isSet;

    public ColumnStatistics() {
        super();
        this.isSet = new Boolean[2];
    }

    public void readFrom(final InputStream _iprot, final ThriftProtocol protocol) throws Exception {
        protocol.readStructBegin();
        while (true) {
            final FieldDescriptor field = protocol.readFieldBegin(_iprot);
            // Type 0 ends the field list. readStructEnd then closes the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == 11) {
                        this.max = protocol.readBinary(_iprot);
                        continue;
                    }
                    // A known id with an unexpected type is skipped, not treated as an error.
                    ProtocolSkipper.skip(protocol, field.type, _iprot);
                    continue;
                }
                case 2: {
                    if (field.type == 11) {
                        this.min = protocol.readBinary(_iprot);
                        continue;
                    }
                    ProtocolSkipper.skip(protocol, field.type, _iprot);
                    continue;
                }
                case 3: {
                    if (field.type == 10) {
                        this.nullCount = protocol.readI64(_iprot);
                        // Marking the count present makes writeTo emit it, even when the value
                        // read is 0.
                        this.isSet[0] = true;
                        continue;
                    }
                    ProtocolSkipper.skip(protocol, field.type, _iprot);
                    continue;
                }
                case 4: {
                    if (field.type == 10) {
                        this.distinctCount = protocol.readI64(_iprot);
                        this.isSet[1] = true;
                        continue;
                    }
                    ProtocolSkipper.skip(protocol, field.type, _iprot);
                    continue;
                }
                default: {
                    ProtocolSkipper.skip(protocol, field.type, _iprot);
                    continue;
                }
            }
        }
        protocol.readStructEnd();
    }

    private boolean hasMax() {
        return this.max != null;
    }

    private boolean hasMin() {
        return this.min != null;
    }

    public boolean isNullCountSet() {
        return Boolean.TRUE.equals(this.isSet[0]);
    }

    public boolean isDistinctCountSet() {
        return Boolean.TRUE.equals(this.isSet[1]);
    }

    public void setNullCount(long nullCount) {
        this.nullCount = nullCount;
        this.isSet[0] = true;
    }

    public void writeTo(final ThriftProtocol protocol, final OutputStream _oprot) throws IOException {
        protocol.writeStructBegin(ColumnStatistics.structDesc);
        // An absent max or min is omitted from the output entirely.
        if (this.max != null && this.hasMax()) {
            protocol.writeFieldBegin(ColumnStatistics.maxField, _oprot);
            protocol.writeBinary(this.max, _oprot);
            protocol.writeFieldEnd();
        }
        if (this.min != null && this.hasMin()) {
            protocol.writeFieldBegin(ColumnStatistics.minField, _oprot);
            protocol.writeBinary(this.min, _oprot);
            protocol.writeFieldEnd();
        }
        if (this.isNullCountSet()) {
            protocol.writeFieldBegin(ColumnStatistics.nullCountField, _oprot);
            protocol.writeI64(this.nullCount, _oprot);
            protocol.writeFieldEnd();
        }
        if (this.isDistinctCountSet()) {
            protocol.writeFieldBegin(ColumnStatistics.distinctCountField, _oprot);
            protocol.writeI64(this.distinctCount, _oprot);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop(_oprot);
        protocol.writeStructEnd();
    }
}
