package TelnoLin;

/**
 * Output sink for indexed entries, raw bytes and descriptive records.
 */
public interface RecordWriter {
    void writeEntry(int index, String value);
    void writeBytes(byte[] data);
    void writeRecord(int id, String name, int type, String category, String subtype, String source, int position);
}
