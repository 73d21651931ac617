/*
 * Models a file-level metadata struct and moves it through a ThriftProtocol in field-tagged form.
 * read consumes fields from a stream until the stop marker and dispatches them by field id. It
 * skips any field whose id or wire type it does not expect, then validate checks that schema and
 * row groups arrived. write emits the same fields in id order: version and row count always, and
 * the lists and creator string only when they are non-null. Nested SchemaElement, RowGroup2 and
 * KeyValue objects read and write themselves with the same protocol and stream.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileMetaData {
  /**
   * Slot 0 tracks version and slot 1 tracks num_rows. The array holds Boolean objects, which are
   * null until the constructor sets them to false.
   */
  private Boolean[] issetBitfield = new Boolean[2];
  private static final StructDescriptor STRUCT_DESC = new StructDescriptor("FileMetaData");
  /**
   * Each descriptor pairs a wire name with a type code and a field id. read matches the same type
   * codes, for example 8 with readI32, 10 with readI64 and 15 with readListBegin.
   */
  private static final FieldDescriptor VERSION_FIELD_DESC = new FieldDescriptor("version", (byte)8, (short)1);
  private static final FieldDescriptor SCHEMA_FIELD_DESC = new FieldDescriptor("schema", (byte)15, (short)2);
  private static final FieldDescriptor NUM_ROWS_FIELD_DESC = new FieldDescriptor("num_rows", (byte)10, (short)3);
  private static final FieldDescriptor KEY_VALUE_METADATA_FIELD_DESC = new FieldDescriptor("key_value_metadata", (byte)15, (short)5);
  private static final FieldDescriptor ROW_GROUPS_FIELD_DESC = new FieldDescriptor("row_groups", (byte)15, (short)4);
  private static final FieldDescriptor CREATED_BY_FIELD_DESC = new FieldDescriptor("created_by", (byte)11, (short)6);
  public int version;
  public ArrayList<SchemaElement> schema;
  public long numRows;
  public ArrayList<RowGroup2> rowGroups;
  public ArrayList<KeyValue> keyValueMetadata;
  public String createdBy;

  public FileMetaData() {
    for(int i = 0; i < this.issetBitfield.length; ++i) {
      this.issetBitfield[i] = false;
    }

  }

  /**
   * Marks version and num_rows as set but leaves key-value metadata and creator null, so write
   * omits them until they are assigned.
   */
  public FileMetaData(int version, ArrayList<SchemaElement> schema, long numRows, ArrayList<RowGroup2> rowGroups) {
    this();
    this.version = version;
    this.setVersionIsSet(true);
    this.schema = schema;
    this.numRows = numRows;
    this.setNumRowsIsSet(true);
    this.rowGroups = rowGroups;
  }

  public ArrayList<SchemaElement> getSchema() {
    return this.schema;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("FileMetaData(");
    sb.append("version:");
    sb.append(this.version);
    sb.append(", ");
    // first is never set to true, so a separator follows each mandatory field and precedes each
    // optional one. For example, version 1 with a null schema and no optional fields gives
    // FileMetaData(version:1, schema:null, num_rows:..., row_groups:...).
    boolean first = false;
    sb.append("schema:");
    if (this.schema == null) {
      sb.append("null");
    } else {
      sb.append(this.schema);
    }

    first = false;
    if (!first) {
      sb.append(", ");
    }

    sb.append("num_rows:");
    sb.append(this.numRows);
    first = false;
    if (!first) {
      sb.append(", ");
    }

    sb.append("row_groups:");
    if (this.rowGroups == null) {
      sb.append("null");
    } else {
      sb.append(this.rowGroups);
    }

    first = false;
    // Optional fields appear in the text only when non-null, which matches what write emits.
    if (this.hasKeyValueMetadata()) {
      if (!first) {
        sb.append(", ");
      }

      sb.append("key_value_metadata:");
      if (this.keyValueMetadata == null) {
        sb.append("null");
      } else {
        sb.append(this.keyValueMetadata);
      }

      first = false;
    }

    if (this.hasCreatedBy()) {
      if (!first) {
        sb.append(", ");
      }

      sb.append("created_by:");
      if (this.createdBy == null) {
        sb.append("null");
      } else {
        sb.append(this.createdBy);
      }

      first = false;
    }

    sb.append(")");
    return sb.toString();
  }

  // Fills the given struct from the stream; the isset flags are kept on this instance.
  public void read(InputStream i, FileMetaData struct) throws Exception {
    // A new protocol object is made for each call and passed down, so nested elements read through
    // the same protocol instance and stream.
    ThriftProtocol iprot = new ThriftProtocol();
    iprot.readStructBegin();

    while(true) {
      FieldDescriptor schemeField = iprot.readFieldBegin(i);
      // Type 0 is the stop marker. Validation runs only after the whole struct is consumed, so a
      // missing required list fails only at the end.
      if (schemeField.type == 0) {
        iprot.readStructEnd();
        this.validate(struct);
        return;
      }

      ListHeader list;
      RowGroup2 rowGroup;
      fieldSwitch:
      switch(schemeField.id) {
      case 1:
        if (schemeField.type == 8) {
          struct.version = iprot.readI32(i);
          this.setVersionIsSet(true);
          continue;
        }

        // A known id with an unexpected wire type is skipped rather than misread, which keeps the
        // stream aligned for the next field header.
        ProtocolSkipper.skip(iprot, schemeField.type, i);
        continue;
      case 2:
        if (schemeField.type == 15) {
          list = iprot.readListBegin(i);
          // Each list field starts a new list, so if an id appears twice only the last
          // occurrence's elements remain.
          struct.schema = new ArrayList();

          for(int schemaIndex = 0; schemaIndex < list.size; ++schemaIndex) {
            SchemaElement schemaElement = new SchemaElement();
            schemaElement.read(i, iprot);
            struct.schema.add(schemaElement);
          }

          continue;
        }

        ProtocolSkipper.skip(iprot, schemeField.type, i);
        continue;
      case 3:
        if (schemeField.type == 10) {
          struct.numRows = iprot.readI64(i);
          this.setNumRowsIsSet(true);
          continue;
        }

        ProtocolSkipper.skip(iprot, schemeField.type, i);
        continue;
      case 4:
        if (schemeField.type != 15) {
          ProtocolSkipper.skip(iprot, schemeField.type, i);
          continue;
        }

        list = iprot.readListBegin(i);
        struct.rowGroups = new ArrayList();
        int rowGroupIndex = 0;

        while(true) {
          if (rowGroupIndex >= list.size) {
            // The labelled break ends only the switch; the outer loop then reads the next field
            // header.
            break fieldSwitch;
          }

          rowGroup = new RowGroup2();
          rowGroup.read(i, iprot);
          struct.rowGroups.add(rowGroup);
          ++rowGroupIndex;
        }
      case 5:
        if (schemeField.type != 15) {
          ProtocolSkipper.skip(iprot, schemeField.type, i);
          continue;
        }

        list = iprot.readListBegin(i);
        struct.keyValueMetadata = new ArrayList();

        // list.size from the header decides how many elements are read, and a size of 0 leaves an
        // empty list.
        for(int keyValueIndex = 0; keyValueIndex < list.size; ++keyValueIndex) {
          KeyValue keyValue = new KeyValue();
          keyValue.read(i, iprot);
          struct.keyValueMetadata.add(keyValue);
        }

        continue;
      case 6:
        if (schemeField.type == 11) {
          struct.createdBy = iprot.readString(i);
          continue;
        }

        ProtocolSkipper.skip(iprot, schemeField.type, i);
        continue;
      // Unknown field ids are skipped by wire type, so extra fields in the input do not stop the
      // read.
      default:
        ProtocolSkipper.skip(iprot, schemeField.type, i);
      }
    }
  }

  /**
   * Checks only schema and row_groups; version and num_rows are primitives and are not checked.
   * The error message includes the whole struct rendered by toString.
   */
  public void validate(FileMetaData obj) throws Exception {
    if (obj.schema == null) {
      throw ExceptionWrapper.wrap(new ErrorFactory("Required field 'schema' was not present! Struct: " + obj.toString()));
    } else if (obj.rowGroups == null) {
      throw ExceptionWrapper.wrap(new ErrorFactory("Required field 'row_groups' was not present! Struct: " + obj.toString()));
    }
  }

  public boolean hasKeyValueMetadata() {
    return this.keyValueMetadata != null;
  }

  public boolean hasCreatedBy() {
    return this.createdBy != null;
  }

  public ArrayList<RowGroup2> getRowGroups() {
    return this.rowGroups;
  }

  public String getCreatedBy() {
    return this.createdBy;
  }

  public ArrayList<KeyValue> getKeyValueMetadata() {
    return this.keyValueMetadata;
  }

  public void setVersionIsSet(boolean value) {
    this.issetBitfield[0] = value;
  }

  public void setNumRowsIsSet(boolean value) {
    this.issetBitfield[1] = value;
  }

  public void addToKeyValueMetadata(KeyValue elem) {
    // Creates the list on first use, so adding one element also makes hasKeyValueMetadata true.
    if (this.keyValueMetadata == null) {
      this.keyValueMetadata = new ArrayList();
    }

    this.keyValueMetadata.add(elem);
  }

  /**
   * Returns this so calls can be chained.
   */
  public FileMetaData setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
    return this;
  }

  /**
   * Fields are written in ascending id order, 1 to 6. version and num_rows are written even if
   * never set, with their current values, which default to 0.
   */
  public void write(ThriftProtocol protocol, OutputStream os) throws Exception {
    protocol.writeStructBegin(STRUCT_DESC);
    protocol.writeFieldBegin(VERSION_FIELD_DESC, os);
    protocol.writeI32(this.version, os);
    protocol.writeFieldEnd();
    if (this.schema != null) {
      protocol.writeFieldBegin(SCHEMA_FIELD_DESC, os);
      // The header declares element-type code 12 and the exact element count before the elements
      // follow.
      protocol.writeListBegin(new ListHeader((byte)12, this.schema.size()), os);

      for(int index = 0; index < this.schema.size(); ++index) {
        this.schema.get(index).write(protocol, os);
      }

      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }

    protocol.writeFieldBegin(NUM_ROWS_FIELD_DESC, os);
    protocol.writeI64(this.numRows, os);
    protocol.writeFieldEnd();
    if (this.rowGroups != null) {
      protocol.writeFieldBegin(ROW_GROUPS_FIELD_DESC, os);
      protocol.writeListBegin(new ListHeader((byte)12, this.rowGroups.size()), os);

      for(int index = 0; index < this.rowGroups.size(); ++index) {
        this.rowGroups.get(index).write(protocol, os);
      }

      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }

    // The null test and hasKeyValueMetadata check the same condition.
    if (this.keyValueMetadata != null && this.hasKeyValueMetadata()) {
      protocol.writeFieldBegin(KEY_VALUE_METADATA_FIELD_DESC, os);
      protocol.writeListBegin(new ListHeader((byte)12, this.keyValueMetadata.size()), os);

      for(int index = 0; index < this.keyValueMetadata.size(); ++index) {
        this.keyValueMetadata.get(index).write(protocol, os);
      }

      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }

    if (this.createdBy != null && this.hasCreatedBy()) {
      protocol.writeFieldBegin(CREATED_BY_FIELD_DESC, os);
      protocol.writeString(this.createdBy, os);
      protocol.writeFieldEnd();
    }

    // The stop marker lets a reader's field loop end at this struct's end.
    protocol.writeFieldStop(os);
    protocol.writeStructEnd();
  }
}
