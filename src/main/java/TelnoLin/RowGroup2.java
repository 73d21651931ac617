/*
 * Models one row group: its column chunks, total byte size, row count and optional sorting
 * columns, read from and written to a ThriftProtocol stream. read fills this instance field by
 * field until the stop marker, skipping unknown ids and unexpected wire types, and then validate
 * requires the column list. write emits fields in id order, always including the two counts and
 * including the lists only when present. FileMetaData uses this type for the elements of its
 * row_groups list.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RowGroup2 {
  /**
   * Slot 0 tracks total_byte_size and slot 1 tracks num_rows. The Boolean objects are null until
   * the constructor sets them to false.
   */
  private Boolean[] isSetBitfield = new Boolean[2];
  private static final StructDescriptor ROW_GROUP_DESC = new StructDescriptor("RowGroup");
  private static final FieldDescriptor COLUMNS_FIELD_DESC = new FieldDescriptor("columns", (byte)15, (short)1);
  private static final FieldDescriptor TOTAL_BYTE_SIZE_FIELD_DESC = new FieldDescriptor("total_byte_size", (byte)10, (short)2);
  private static final FieldDescriptor NUM_ROWS_FIELD_DESC = new FieldDescriptor("num_rows", (byte)10, (short)3);
  private static final FieldDescriptor SORTING_COLUMNS_FIELD_DESC = new FieldDescriptor("sorting_columns", (byte)15, (short)4);
  public ArrayList<ColumnChunk> columns;
  public long totalByteSize;
  public long numRows;
  public ArrayList<SortingColumn> sortingColumns;

  public RowGroup2() {
    for(int i = 0; i < this.isSetBitfield.length; ++i) {
      this.isSetBitfield[i] = false;
    }

  }

  /**
   * Marks both counts as set; sortingColumns stays null, so write leaves that field out.
   */
  public RowGroup2(ArrayList<ColumnChunk> columns, long totalByteSize, long numRows) {
    this();
    this.columns = columns;
    this.totalByteSize = totalByteSize;
    this.setTotalByteSizeIsSet(true);
    this.numRows = numRows;
    this.setNumRowsIsSet(true);
  }

  public long getNumRows() {
    return this.numRows;
  }

  public long getTotalByteSize() {
    return this.totalByteSize;
  }

  public ArrayList<ColumnChunk> getColumns() {
    return this.columns;
  }

  /**
   * The caller supplies the protocol, so this nested read continues from the parent's position in
   * the same stream.
   */
  public void read(InputStream i, ThriftProtocol protocol) throws Exception {
    protocol.readStructBegin();

    while(true) {
      FieldDescriptor schemeField = protocol.readFieldBegin(i);
      // At the stop marker the struct is complete, and only then is the columns requirement
      // checked.
      if (schemeField.type == 0) {
        protocol.readStructEnd();
        this.validate();
        return;
      }

      switch(schemeField.id) {
      case 1:
        if (schemeField.type == 15) {
          ListHeader columnList = protocol.readListBegin(i);
          // A repeated field id replaces the earlier list rather than adding to it.
          this.columns = new ArrayList();

          for(int columnIndex = 0; columnIndex < columnList.size; ++columnIndex) {
            ColumnChunk column = new ColumnChunk();
            column.read(i, protocol);
            this.columns.add(column);
          }

          continue;
        }

        // For a known id with the wrong wire type, the value is skipped so the next field header
        // is read from the right place.
        ProtocolSkipper.skip(protocol, schemeField.type, i);
        continue;
      case 2:
        if (schemeField.type == 10) {
          this.totalByteSize = protocol.readI64(i);
          this.setTotalByteSizeIsSet(true);
          continue;
        }

        ProtocolSkipper.skip(protocol, schemeField.type, i);
        continue;
      case 3:
        if (schemeField.type == 10) {
          this.numRows = protocol.readI64(i);
          this.setNumRowsIsSet(true);
          continue;
        }

        ProtocolSkipper.skip(protocol, schemeField.type, i);
        continue;
      case 4:
        if (schemeField.type == 15) {
          ListHeader sortingList = protocol.readListBegin(i);
          this.sortingColumns = new ArrayList();

          for(int sortingIndex = 0; sortingIndex < sortingList.size; ++sortingIndex) {
            SortingColumn sortingColumn = new SortingColumn();
            sortingColumn.read(i, protocol);
            this.sortingColumns.add(sortingColumn);
          }

          continue;
        }

        ProtocolSkipper.skip(protocol, schemeField.type, i);
        continue;
      // Unrecognised ids are skipped by their wire type, so extra fields do not break the read.
      default:
        ProtocolSkipper.skip(protocol, schemeField.type, i);
      }
    }
  }

  /**
   * Only columns is required; the two counts are primitives and stay 0 if absent.
   */
  public void validate() throws Exception {
    if (this.columns == null) {
      throw ExceptionWrapper.wrap(new ErrorFactory("Required field 'columns' was not present in the metadata"));
    }
  }

  public boolean hasSortingColumns() {
    return this.sortingColumns != null;
  }

  public void setTotalByteSizeIsSet(boolean value) {
    this.isSetBitfield[0] = value;
  }

  public void setNumRowsIsSet(boolean value) {
    this.isSetBitfield[1] = value;
  }

  /**
   * Writes ids 1 to 4 in order. total_byte_size and num_rows are always written, so a struct read
   * without them writes 0.
   */
  public void write(ThriftProtocol oprot, OutputStream ostream) throws Exception {
    oprot.writeStructBegin(ROW_GROUP_DESC);
    if (this.columns != null) {
      oprot.writeFieldBegin(COLUMNS_FIELD_DESC, ostream);
      // Element-type code 12 and the element count come before the elements, in the form read
      // expects from readListBegin.
      oprot.writeListBegin(new ListHeader((byte)12, this.columns.size()), ostream);

      for(int index = 0; index < this.columns.size(); ++index) {
        this.columns.get(index).write(oprot, ostream);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    oprot.writeFieldBegin(TOTAL_BYTE_SIZE_FIELD_DESC, ostream);
    oprot.writeI64(this.totalByteSize, ostream);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(NUM_ROWS_FIELD_DESC, ostream);
    oprot.writeI64(this.numRows, ostream);
    oprot.writeFieldEnd();
    // Both tests check that sortingColumns is non-null.
    if (this.sortingColumns != null && this.hasSortingColumns()) {
      oprot.writeFieldBegin(SORTING_COLUMNS_FIELD_DESC, ostream);
      oprot.writeListBegin(new ListHeader((byte)12, this.sortingColumns.size()), ostream);

      for(int index = 0; index < this.sortingColumns.size(); ++index) {
        this.sortingColumns.get(index).write(oprot, ostream);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    // The stop marker ends this nested struct so that the reader's loop returns.
    oprot.writeFieldStop(ostream);
    oprot.writeStructEnd();
  }
}
