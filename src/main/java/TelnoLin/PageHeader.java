/*
 * Holds one page header as a Thrift-style struct and moves it to and from a stream through a
 * ThriftProtocol. read walks field headers until the stop marker, filling the i32 sizes and
 * checksum and creating whichever nested header struct appears. write emits the type from label,
 * both sizes, then each non-null nested header, and ends with the stop marker. A field whose wire
 * type does not match what its id expects is skipped rather than read, so the stream stays
 * aligned. The type uses different members on each side: read fills pageType, write reads label.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PageHeader implements Cloneable {

    /**
     * Set only by read, as the name pageTypeName gives for the wire code; an unknown code leaves
     * it null.
     */
    public String pageType;

    /**
     * The only source of the type field on write, turned back into a code by ByteUtils.typeCode;
     * the three-argument constructor fills it and read never does.
     */
    public String label;
    public int uncompressedPageSize;
    public int compressedPageSize;

    /**
     * Filled by read from field 4; write emits no crc field.
     */
    public int crc;

    /**
     * Each nested header is created fresh by read when its field arrives with struct type, and is
     * written only when non-null.
     */
    public DataPageHeader dataPageHeader;
    public IndexPageHeaderIo indexPageHeader;
    public DictionaryPageHeader dictionaryPageHeader;
    public DataPageHeaderV2 dataPageHeaderV2;

    public PageHeader() {
    }

    /**
     * Stores the type name in label, not pageType, so it is what write will emit while pageType
     * stays null.
     */
    public PageHeader(String pageType, int uncompressedPageSize, int compressedPageSize) {
        this(); // default fields
        this.label = pageType;
        this.uncompressedPageSize = uncompressedPageSize;
        this.compressedPageSize = compressedPageSize;
    }

    /**
     * Descriptors shared by every write call; their ids 1 to 8 match the cases read switches on.
     */
    private static final StructDescriptor PAGE_HEADER_STRUCT     = new StructDescriptor( "PageHeader" );

    // field type 8 is i32, 12 is struct
    private static final FieldDescriptor TYPE_FIELD              = new FieldDescriptor("type", (byte) 8, (short) 1);
    private static final FieldDescriptor UNCOMPRESSED_SIZE_FIELD = new FieldDescriptor("uncompressed_page_size", (byte) 8, (short) 2);
    private static final FieldDescriptor COMPRESSED_SIZE_FIELD   = new FieldDescriptor("compressed_page_size", (byte) 8, (short) 3);
    private static final FieldDescriptor CRC_FIELD               = new FieldDescriptor("crc", (byte) 8, (short) 4);

    private static final FieldDescriptor DATA_PAGE_HEADER_FIELD  = new FieldDescriptor("data_page_header", (byte) 12, (short) 5);
    private static final FieldDescriptor INDEX_PAGE_HEADER_FIELD = new FieldDescriptor("index_page_header", (byte) 12, (short) 6);
    private static final FieldDescriptor DICTIONARY_PAGE_HEADER_FIELD =
    new FieldDescriptor("dictionary_page_header", (byte) 12, (short) 7);
    private static final FieldDescriptor DATA_PAGE_HEADER_V2_FIELD =
    new FieldDescriptor("data_page_header_v2", (byte) 12, (short) 8);


    /**
     * Expects the stream at the start of a PageHeader struct. Fields may come in any order and any
     * may be absent; absent ones keep whatever the instance held before, so reusing an instance
     * carries old values over.
     */
    public void read(InputStream iprot, ThriftProtocol protocol) throws Exception {

        protocol.readStructBegin();
        while (true)
        {
            FieldDescriptor field =
            protocol.readFieldBegin(iprot);
            // type 0 marks the end of the struct
            if (field.type == 0)
                break;

            // Each known id is accepted only with its expected wire type; any other type goes to
            // ProtocolSkipper so the next field header is read from the right offset.
            switch (field.id)
            {
              case 1:
                if (field.type == 8) {
                    // For example a code of 2 becomes DICTIONARY_PAGE; a code outside 0 to 3
                    // yields null.
                    pageType = pageTypeName(protocol.readI32(iprot));


                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                case 2:
                if (field.type == 8) {
                    uncompressedPageSize = protocol.readI32(iprot);

                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                case 3:
                if (field.type == 8) {
                    compressedPageSize =  protocol.readI32(iprot);
                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                case 4:
                    if (field.type == 8) {
                        crc = protocol.readI32(iprot);
                    } else {
                        ProtocolSkipper.skip(protocol, field.type, iprot);
                    }
                    break;

                case 5:
                if (field.type == 12) {

                    // A repeated id replaces the earlier nested object rather than merging into
                    // it.
                    dataPageHeader = new DataPageHeader();
                    dataPageHeader.read(iprot, protocol);

                } else {
                    ProtocolSkipper.skip(protocol,field.type, iprot);
                }
                break;

                case 6:
                if (field.type == 12) {

                    indexPageHeader = new IndexPageHeaderIo();
                    indexPageHeader.read(iprot, protocol);

                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                case 7:
                if (field.type == 12) {
                    dictionaryPageHeader = new DictionaryPageHeader();
                    dictionaryPageHeader.read(iprot, protocol);

                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                case 8:
                if (field.type == 12) {

                    dataPageHeaderV2 = new DataPageHeaderV2();
                    dataPageHeaderV2.read(iprot, protocol);

                } else {
                    ProtocolSkipper.skip(protocol, field.type, iprot);
                }
                break;

                // Unknown ids are consumed and dropped, so extra fields in the stream do not stop
                // the read.
                default:
                    ProtocolSkipper.skip(protocol, field.type, iprot);
            }

        }
        protocol.readStructEnd();


    }


    /**
     * Maps the i32 wire code to its page type name; anything but 0 through 3 gives null.
     */
    public String pageTypeName (int type)
    {
        switch (type) {
            case 0: return "DATA_PAGE";
            case 1: return "INDEX_PAGE";
            case 2: return "DICTIONARY_PAGE";
            case 3: return "DATA_PAGE_V2";
            default: return null;
        }
    }

    public int getUncompressedPageSize() {
        return uncompressedPageSize;
    }

    public int getCompressedPageSize() {
        return compressedPageSize;
    }

    public DictionaryPageHeader getDictionaryPageHeader() {
        return dictionaryPageHeader;
    }

    public DataPageHeader getDataPageHeader () {
        return dataPageHeader;
    }

    public DataPageHeaderV2 getDataPageHeaderV2 ()  {
        return dataPageHeaderV2;
    }

    public PageHeader setDictionaryPageHeader(DictionaryPageHeader dictionarHeader) {
        this.dictionaryPageHeader = dictionarHeader;
        return this;
    }

    public PageHeader setDataPageHeader(DataPageHeader dataPageHeader) {
        this.dataPageHeader = dataPageHeader;
        return this;
    }

    public PageHeader setDataPageHeaderV2(DataPageHeaderV2 dataPageHeaderv2) {
        this.dataPageHeaderV2 = dataPageHeaderv2;
        return this;
    }

    private boolean hasDataPageHeader() {
        return dataPageHeader != null;
    }

    private boolean hasIndexPageHeader() {
        return indexPageHeader != null;
    }

    private boolean hasDictionaryPageHeader() { return dictionaryPageHeader != null; }

    private boolean hasDataPageHeaderV2()   { return dataPageHeaderV2 != null; }

    /**
     * Writes fields in id order: type only when label is non-null, both sizes always, even when
     * zero, then each nested header present, skipping id 4.
     */
    public void write(ThriftProtocol oprot, OutputStream out) throws IOException {
        oprot.writeStructBegin(PAGE_HEADER_STRUCT);

        if (label != null) {

            oprot.writeFieldBegin(TYPE_FIELD, out);
            // typeCode turns the label back into the numeric code that read later maps through
            // pageTypeName.
            oprot.writeI32(ByteUtils.typeCode(label), out);
            oprot.writeFieldEnd();

        }

        oprot.writeFieldBegin(UNCOMPRESSED_SIZE_FIELD, out);
        oprot.writeI32(uncompressedPageSize, out);
        oprot.writeFieldEnd();

        oprot.writeFieldBegin(COMPRESSED_SIZE_FIELD, out);
        oprot.writeI32(compressedPageSize, out);
        oprot.writeFieldEnd();

        // A null nested header writes neither a field header nor a body.
        if (dataPageHeader != null) {
            if (hasDataPageHeader()) {
                oprot.writeFieldBegin(DATA_PAGE_HEADER_FIELD, out);
                dataPageHeader.write(oprot, out);
                oprot.writeFieldEnd();
            }
        }

        if (indexPageHeader != null) {
            if (hasIndexPageHeader()) {
                oprot.writeFieldBegin(INDEX_PAGE_HEADER_FIELD, out);
                indexPageHeader.write(oprot, out);
                oprot.writeFieldEnd();
            }
        }

        if (dictionaryPageHeader != null) {
            if (hasDictionaryPageHeader()) {
                oprot.writeFieldBegin(DICTIONARY_PAGE_HEADER_FIELD, out);
                dictionaryPageHeader.write(oprot, out);
                oprot.writeFieldEnd();
            }
        }

        if (dataPageHeaderV2 != null) {
            if (hasDataPageHeaderV2()) {
                oprot.writeFieldBegin(DATA_PAGE_HEADER_V2_FIELD, out);
                dataPageHeaderV2.write(oprot, out);
                oprot.writeFieldEnd();
            }
        }

        // The stop marker is what read's type 0 test detects; without it a reader would run on
        // into the following bytes.
        oprot.writeFieldStop(out);
        oprot.writeStructEnd();
    }
}
