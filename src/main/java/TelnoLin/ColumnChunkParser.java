/*
 * Parses one ASN.1-style sequence into public fields: a version integer, two nested structures, an
 * optional [0] element, a metadata block, an octet-string payload and an optional trailing [1]
 * element. The constructor gives each field a default, so skipped optional parts stay null and the
 * byte fields stay empty.
 */
package TelnoLin;

class ColumnChunkParser {
    public int version;

    public PathElement schema;
    public MetadataBlock columnMetaData;
    public TaggedSet dictionaryPage; // null unless the [0] element is present
    public byte[] statistics;

    public MetadataBlock keyValues;
    public byte[] payload;

    public TaggedSet indexPage; // null unless the [1] element is present

    public ColumnChunkParser() {
        version = 0;

        schema = new PathElement();
        columnMetaData = new MetadataBlock();
        dictionaryPage = null;
        statistics = Constants.EMPTY_BYTES;

        keyValues = new MetadataBlock();
        payload = Constants.EMPTY_BYTES;

        indexPage = null;
    }

    /**
     * Reads the object from a reader.
     * 
     * @param reader
     *            the reader to read from
     */
    public void readFrom(ASN1Reader reader) {
        reader.beginSequence();

        version = reader.readInteger();

        schema.read(reader);
        columnMetaData.read(reader);

        int tagNumber = reader.peekTag();

        // Only a leading [0] tag enters this branch; any other tag leaves dictionaryPage null and
        // statistics empty, and parsing moves on to keyValues.
        if (tagNumber == 0xA0) {
            // The mark is set before the element is read, so readMarkedBytes can keep its raw
            // encoding in statistics next to the parsed form.
            reader.mark();
            dictionaryPage = new TaggedSet(tagNumber);
            dictionaryPage.read(reader);
            statistics = reader.readMarkedBytes();
        }

        keyValues.read(reader);
        payload = reader.readOctetString();

        // The [1] element is last and optional, so its tag is only peeked while the sequence still
        // has content.
        if (reader.hasMore()) {
            tagNumber = reader.peekTag();

            if (tagNumber == 0xA1) {
                indexPage = new TaggedSet(tagNumber);
                indexPage.read(reader);
            }

        }

        reader.endSequence();
    }
}
