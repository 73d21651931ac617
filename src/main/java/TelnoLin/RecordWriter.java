package TelnoLin;

/**
 * Output sink for indexed entries, raw bytes, descriptive records and fixed-width fields (text
 * padded to its width, numbers filled with leading zeros; the field name tells which field).
 */
public interface RecordWriter {
    void writeEntry(int index, String value);
    void writeBytes(byte[] data);
    void writeRecord(int id, String name, int type, String category, String subtype, String source, int position);
    void append(String text);
    void appendPadded(String text, int width, String fieldName);
    void appendNumber(int value, int width, String fieldName);
}
