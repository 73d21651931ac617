/*
 * Extends OutputTarget with writers for entries, record headers, tags, lengths and raw byte or
 * binary values, each taking its parts as separate parameters.
 */
package TelnoLin;

public interface ValueWriter extends OutputTarget {

    void writeEntry(String key, int size, String name);

    void writeRecordHeader(String type, String value, boolean flag, long offset, String timestampStr);

    void writeTag(int value);

    void writeTagWithValue(int value, String data);

    void writeNamedTag(int typeId, String value);

    void writeLength(int position);

    void writeBinaryValue(int length, long buf, int offset, byte[] tag);

    void writeBytes(String hash, byte[] bytes);

}
