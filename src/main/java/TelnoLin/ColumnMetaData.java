/*
 * Holds the metadata of one column chunk and converts it to and from a Thrift-style field stream
 * through ThriftProtocol. read loops over field headers until it meets a field of type 0. It
 * dispatches on the field id and skips any field whose wire type or id it does not expect. write
 * emits the fields in id order, using the descriptors declared at the top. The type and codec
 * travel as I32 indexes, translated by physicalType/physicalTypeIndex and codecName/codecIndex.
 * Six set flags track the i64 fields, but write consults only the index and dictionary offset
 * flags.
 */
package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ColumnMetaData {
	private static final StructDescriptor STRUCT_DESC =
		new StructDescriptor("ColumnMetaData");

	/**
	 * Each descriptor pairs a field name with its wire type code and field id. The codes match
	 * what read accepts for the same id: 8 is read as I32, 10 as I64, 15 as a list and 12 as a
	 * nested struct.
	 */
	private static final FieldDescriptor TYPE_FIELD =
		new FieldDescriptor("type", (byte) 8, (short) 1);

	private static final FieldDescriptor ENCODINGS_FIELD =
		new FieldDescriptor("encodings", (byte) 15, (short) 2);

	private static final FieldDescriptor PATH_IN_SCHEMA_FIELD =
		new FieldDescriptor("path_in_schema", (byte) 15, (short) 3);

	private static final FieldDescriptor CODEC_FIELD =
		new FieldDescriptor("codec", (byte) 8, (short) 4);

	private static final FieldDescriptor NUM_VALUES_FIELD =
		new FieldDescriptor("num_values", (byte) 10, (short) 5);

	private static final FieldDescriptor TOTAL_UNCOMPRESSED_SIZE_FIELD =
		new FieldDescriptor("total_uncompressed_size", (byte) 10, (short) 6);

	private static final FieldDescriptor TOTAL_COMPRESSED_SIZE_FIELD =
		new FieldDescriptor("total_compressed_size", (byte) 10, (short) 7);

	private static final FieldDescriptor KEY_VALUE_METADATA_FIELD =
		new FieldDescriptor("key_value_metadata", (byte) 15, (short) 8);

	private static final FieldDescriptor DATA_PAGE_OFFSET_FIELD =
		new FieldDescriptor("data_page_offset", (byte) 10, (short) 9);

	private static final FieldDescriptor INDEX_PAGE_OFFSET_FIELD =
		new FieldDescriptor("index_page_offset", (byte) 10, (short) 10);

	private static final FieldDescriptor DICTIONARY_PAGE_OFFSET_FIELD =
		new FieldDescriptor("dictionary_page_offset", (byte) 10, (short) 11);

	private static final FieldDescriptor STATISTICS_FIELD =
		new FieldDescriptor("statistics", (byte) 12, (short) 12);

	private static final FieldDescriptor ENCODING_STATS_FIELD =
		new FieldDescriptor("encoding_stats", (byte) 15, (short) 13);

	// Set-state flags of the primitive fields.
	private Boolean[] setFlags = new Boolean[6];

	// Physical type of this column.
	public PhysicalType type = PhysicalType.NONE;

	// Set of all encodings used for this column.
	public ArrayList<String> encodings;

	// Path in schema.
	public ArrayList<String> pathInSchema;

	// Compression codec.
	public String codec;

	// Number of values in this column.
	public long numValues;

	// Total byte size of all uncompressed pages in this column chunk.
	public long totalUncompressedSize;

	// Total byte size of all compressed pages in this column chunk.
	public long totalCompressedSize;

	// Optional key-value metadata.
	public ArrayList<KeyValue> keyValueMetadata;

	// Offset of the first data page.
	public long dataPageOffset;

	// Offset of the index page.
	public long indexPageOffset;

	// Offset of the dictionary page.
	public long dictionaryPageOffset;

	// Optional statistics.
	public ColumnStatistics statistics;

	// Encoding statistics of the pages in this column chunk.
	public ArrayList<EncodingStats> encodingStats;

	/**
	 * The flags are Boolean objects, so they start as null. This loop sets every one to false, and
	 * without it the unboxing in isIndexPageOffsetSet and isDictionaryPageOffsetSet would throw a
	 * NullPointerException.
	 */
	public ColumnMetaData() {
		for (int ix = 0; ix < this.setFlags.length; ix++) {
			this.setFlags[ix] = false;
		}
	}

	/**
	 * Takes the fields that write always emits and marks the four i64 values among them as set.
	 * The index and dictionary offsets stay unflagged, so write omits them. keyValueMetadata,
	 * statistics and encodingStats stay null, so they are omitted too.
	 */
	public ColumnMetaData(
		PhysicalType type,
		ArrayList<String> encodings,
		ArrayList<String> pathInSchema,
		String codec,
		long numValues,
		long totalUncompressedSize,
		long totalCompressedSize,
		long dataPageOffset) {
		this();
		this.type = type;
		this.encodings = encodings;
		this.pathInSchema = pathInSchema;
		this.codec = codec;
		this.numValues = numValues;
		this.setNumValuesSet(true);
		this.totalUncompressedSize = totalUncompressedSize;
		this.setTotalUncompressedSizeSet(true);
		this.totalCompressedSize = totalCompressedSize;
		this.setTotalCompressedSizeSet(true);
		this.dataPageOffset = dataPageOffset;
		this.setDataPageOffsetSet(true);
	}

	public void read(InputStream ins, ThriftProtocol ip) throws Exception {
		ip.readStructBegin();
		while (true) {
			// A field type of 0 is the stop marker that write emits last, and it ends the loop.
			FieldDescriptor field = ip.readFieldBegin(ins);
			if (field.type == 0) {
				break;
			}
			switch (field.id) {
				case 1: {
					// Each id is read only when the wire type matches the expected one. On a
					// mismatch the field is skipped and the current value, with its set flag,
					// stays as it was.
					if (field.type == 8) {
						int val0 = ip.readI32(ins);
						// Codes outside 0..7 become PhysicalType.NONE, and write then leaves the
						// type field out entirely.
						this.type = this.physicalType(val0);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 2: {
					if (field.type == 15) {
						// A list field replaces any earlier list. It reads exactly the element
						// count given in the list header.
						ListHeader elemType1 = ip.readListBegin(ins);
						this.encodings =
							new ArrayList<String>();
						for (int ix1 = 0; ix1 < elemType1.size; ix1++) {
							// Encodings arrive as I32 codes and are stored as names. write turns
							// them back into codes with EncodingNames.codeOf.
							String encoding =
								EncodingNames.nameOf(ip.readI32(ins));
							this.encodings.add(encoding);
						}
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 3: {
					if (field.type == 15) {
						ListHeader elemType2 = ip.readListBegin(ins);
						this.pathInSchema =
							new ArrayList<String>();
						for (int ix2 = 0; ix2 < elemType2.size; ix2++) {
							String pathElement = ip.readString(ins);
							this.pathInSchema.add(pathElement);
						}
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 4: {
					if (field.type == 8) {
						int val3 = ip.readI32(ins);
						// codecName returns null for any code outside 0..7, for example 9. A null
						// codec is not written back.
						this.codec = this.codecName(val3);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 5: {
					if (field.type == 10) {
						// Only a successfully read value marks its flag. A numValues field that
						// was skipped leaves flag 0 as it was.
						this.numValues = ip.readI64(ins);
						this.setNumValuesSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 6: {
					if (field.type == 10) {
						this.totalUncompressedSize = ip.readI64(ins);
						this.setTotalUncompressedSizeSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 7: {
					if (field.type == 10) {
						this.totalCompressedSize = ip.readI64(ins);
						this.setTotalCompressedSizeSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 8: {
					if (field.type == 15) {
						ListHeader elemType9 = ip.readListBegin(ins);
						this.keyValueMetadata =
							new ArrayList<KeyValue>();
						for (int ix9 = 0; ix9 < elemType9.size; ix9++) {
							KeyValue keyValue = new KeyValue();
							// Each list element is a nested struct that reads its own fields from
							// the same stream and protocol.
							keyValue.read(ins, ip);
							this.keyValueMetadata.add(keyValue);
						}
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 9: {
					if (field.type == 10) {
						this.dataPageOffset = ip.readI64(ins);
						this.setDataPageOffsetSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 10: {
					if (field.type == 10) {
						this.indexPageOffset = ip.readI64(ins);
						this.setIndexPageOffsetSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 11: {
					if (field.type == 10) {
						this.dictionaryPageOffset = ip.readI64(ins);
						this.setDictionaryPageOffsetSet(true);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 12: {
					if (field.type == 12) {
						// A fresh ColumnStatistics object is created each time the field appears,
						// then filled from the stream.
						this.statistics = new ColumnStatistics();
						this.statistics.readFrom(ins, ip);
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				case 13: {
					if (field.type == 15) {
						ListHeader elemType12 = ip.readListBegin(ins);
						this.encodingStats =
							new ArrayList<EncodingStats>();
						for (int ix12 = 0; ix12 < elemType12.size; ix12++) {
							EncodingStats encodingStat = new EncodingStats();
							encodingStat.read(ins, ip);
							this.encodingStats.add(encodingStat);
						}
					} else {
						ProtocolSkipper.skip(ip, field.type, ins);
					}
					break;
				}
				// Unknown field ids are skipped by type, so extra fields in the input don't stop
				// the read.
				default: {
					ProtocolSkipper.skip(ip, field.type, ins);
				}
			}

		}
		ip.readStructEnd();
		// validate runs only after the closing struct boundary has been consumed, so it sees every
		// field that was read.
		validate();
	}

	/**
	 * Maps a wire code to a codec name. For example, 2 gives "GZIP" and 7 gives "LZ4_RAW"; any
	 * other value gives null.
	 */
	public String codecName(int val) {
		switch (val) {
			case 0:
				return "UNCOMPRESSED";
			case 1:
				return "SNAPPY";
			case 2:
				return "GZIP";
			case 3:
				return "LZO";
			case 4:
				return "BROTLI";
			case 5:
				return "LZ4";
			case 6:
				return "ZSTD";
			case 7:
				return "LZ4_RAW";
			default:
				return null;
		}
	}

	/**
	 * Inverse of codecName. For example, "ZSTD" gives 6, while null or any name outside the table
	 * gives -1.
	 */
	public int codecIndex(String name) {
		if ("UNCOMPRESSED".equals(name)) {
			return 0;
		}
		if ("SNAPPY".equals(name)) {
			return 1;
		}
		if ("GZIP".equals(name)) {
			return 2;
		}
		if ("LZO".equals(name)) {
			return 3;
		}
		if ("BROTLI".equals(name)) {
			return 4;
		}
		if ("LZ4".equals(name)) {
			return 5;
		}
		if ("ZSTD".equals(name)) {
			return 6;
		} else if ("LZ4_RAW".equals(name)) {
			return 7;
		}
		return -1;

	}

	/**
	 * Maps a wire code to a physical type. For example, 6 gives BYTE_ARRAY; codes outside 0..7
	 * give NONE.
	 */
	public PhysicalType physicalType(int val) {
		switch (val) {
			case 0:
				return PhysicalType.BOOLEAN;
			case 1:
				return PhysicalType.INT32;
			case 2:
				return PhysicalType.INT64;
			case 3:
				return PhysicalType.INT96;
			case 4:
				return PhysicalType.FLOAT;
			case 5:
				return PhysicalType.DOUBLE;
			case 6:
				return PhysicalType.BYTE_ARRAY;
			case 7:
				return PhysicalType.FIXED_LEN_BYTE_ARRAY;
			default:
				return PhysicalType.NONE;
		}
	}

	/**
	 * Inverse of physicalType. NONE, null or any other value gives -1; write never calls it for
	 * NONE.
	 */
	public int physicalTypeIndex(PhysicalType type) {
		if (type == PhysicalType.BOOLEAN) {
			return 0;
		}
		if (type == PhysicalType.INT32) {
			return 1;
		}
		if (type == PhysicalType.INT64) {
			return 2;
		}
		if (type == PhysicalType.INT96) {
			return 3;
		}
		if (type == PhysicalType.FLOAT) {
			return 4;
		}
		if (type == PhysicalType.DOUBLE) {
			return 5;
		}
		if (type == PhysicalType.BYTE_ARRAY) {
			return 6;
		}
		if (type == PhysicalType.FIXED_LEN_BYTE_ARRAY) {
			return 7;
		}
		return -1;
	}

	public void validate() throws Exception {
	}

	public ArrayList<EncodingStats> getEncodingStats() {
		return this.encodingStats;
	}

	public boolean hasKeyValueMetadata() {
		return (this.keyValueMetadata != null);
	}

	/**
	 * Flag slot 5 belongs to dictionaryPageOffset. write emits that field only when this is true.
	 */
	public boolean isDictionaryPageOffsetSet() {
		return this.setFlags[5];
	}

	public boolean hasStatistics() {
		return (this.statistics != null);
	}

	public boolean hasEncodingStats() {
		return (this.encodingStats != null);
	}

	/**
	 * Flag slot 4 belongs to indexPageOffset, and write checks it the same way.
	 */
	public boolean isIndexPageOffsetSet() {
		return this.setFlags[4];
	}

	/**
	 * Flag slots: 0 numValues, 1 totalUncompressedSize, 2 totalCompressedSize, 3 dataPageOffset, 4
	 * indexPageOffset, 5 dictionaryPageOffset.
	 */
	public void setNumValuesSet(boolean vis) {
		this.setFlags[0] = vis;
	}

	public void setTotalUncompressedSizeSet(boolean vis) {
		this.setFlags[1] = vis;
	}

	public void setTotalCompressedSizeSet(boolean vis) {
		this.setFlags[2] = vis;
	}

	public void setDataPageOffsetSet(boolean vis) {
		this.setFlags[3] = vis;
	}

	public void setIndexPageOffsetSet(boolean vis) {
		this.setFlags[4] = vis;
	}

	public void setDictionaryPageOffsetSet(boolean vis) {
		this.setFlags[5] = vis;
	}

	/**
	 * Emits the fields in ascending id order and leaves out every optional field that is null,
	 * NONE or unflagged.
	 */
	public void write(ThriftProtocol op, OutputStream ous) throws Exception {
		op.writeStructBegin(STRUCT_DESC);
		// A NONE type is not written, so reading that output back leaves the type at its NONE
		// default.
		if (this.type != PhysicalType.NONE) {
			op.writeFieldBegin(TYPE_FIELD, ous);
			op.writeI32(this.physicalTypeIndex(this.type), ous);
			op.writeFieldEnd();
		}
		if (this.encodings != null) {
			op.writeFieldBegin(ENCODINGS_FIELD, ous);
			// The list header declares element type 8, so the codes are read back as I32 in case 2
			// of read.
			op.writeListBegin(
				new ListHeader((byte) 8, this.encodings.size()), ous);
			for (int ix1 = 0; ix1 < this.encodings.size(); ix1++) {
				op.writeI32(EncodingNames.codeOf(this.encodings.get(ix1)), ous);
			}
			op.writeListEnd();
			op.writeFieldEnd();
		}
		if (this.pathInSchema != null) {
			op.writeFieldBegin(PATH_IN_SCHEMA_FIELD, ous);
			// Element type 11 marks string elements, which case 3 of read reads with readString.
			op.writeListBegin(
				new ListHeader((byte) 11, this.pathInSchema.size()), ous);
			for (int ix2 = 0; ix2 < this.pathInSchema.size(); ix2++) {
				op.writeString(this.pathInSchema.get(ix2), ous);
			}
			op.writeListEnd();
			op.writeFieldEnd();
		}
		if (this.codec != null) {
			op.writeFieldBegin(CODEC_FIELD, ous);
			op.writeI32(this.codecIndex(this.codec), ous);
			op.writeFieldEnd();
		}
		// numValues, both sizes and dataPageOffset are written regardless of their flags. A
		// default-constructed instance therefore writes 0 for each of them.
		op.writeFieldBegin(NUM_VALUES_FIELD, ous);
		op.writeI64(this.numValues, ous);
		op.writeFieldEnd();
		op.writeFieldBegin(TOTAL_UNCOMPRESSED_SIZE_FIELD, ous);
		op.writeI64(this.totalUncompressedSize, ous);
		op.writeFieldEnd();
		op.writeFieldBegin(TOTAL_COMPRESSED_SIZE_FIELD, ous);
		op.writeI64(this.totalCompressedSize, ous);
		op.writeFieldEnd();
		if (this.keyValueMetadata != null && this.hasKeyValueMetadata()) {
			op.writeFieldBegin(KEY_VALUE_METADATA_FIELD, ous);
			// Element type 12 marks nested structs, and each KeyValue writes its own fields.
			op.writeListBegin(
				new ListHeader((byte) 12,
					this.keyValueMetadata.size()), ous);
			for (int ix9 = 0; ix9 < this.keyValueMetadata.size(); ix9++) {
				this.keyValueMetadata.get(ix9).write(op, ous);
			}
			op.writeListEnd();
			op.writeFieldEnd();
		}
		op.writeFieldBegin(DATA_PAGE_OFFSET_FIELD, ous);
		op.writeI64(this.dataPageOffset, ous);
		op.writeFieldEnd();
		// The index offset is written only when its flag is set, either by read or by
		// setIndexPageOffsetSet(true).
		if (this.isIndexPageOffsetSet()) {
			op.writeFieldBegin(INDEX_PAGE_OFFSET_FIELD, ous);
			op.writeI64(this.indexPageOffset, ous);
			op.writeFieldEnd();
		}
		if (this.isDictionaryPageOffsetSet()) {
			op.writeFieldBegin(DICTIONARY_PAGE_OFFSET_FIELD, ous);
			op.writeI64(this.dictionaryPageOffset, ous);
			op.writeFieldEnd();
		}
		if (this.statistics != null && this.hasStatistics()) {
			op.writeFieldBegin(STATISTICS_FIELD, ous);
			this.statistics.writeTo(op, ous);
			op.writeFieldEnd();
		}
		if (this.encodingStats != null && this.hasEncodingStats()) {
			op.writeFieldBegin(ENCODING_STATS_FIELD, ous);
			op.writeListBegin(
				new ListHeader((byte) 12,
					this.encodingStats.size()), ous);
			for (int ix12 = 0; ix12 < this.encodingStats.size(); ix12++) {
				this.encodingStats.get(ix12).write(op, ous);
			}
			op.writeListEnd();
			op.writeFieldEnd();
		}
		// The stop marker closes the field list and is what ends read's loop on the way back in.
		op.writeFieldStop(ous);
		op.writeStructEnd();
	}

}
