/*
 * Callback interface with eight methods that receive entries, levels, attributes, text, blobs,
 * names, removals and timestamped raw records.
 */
package TelnoLin;

public interface RecordVisitor {

    void handleEntry(String param, int id, String value);

    void setLevel(int level);

    void putAttribute(int key, String value);

    void putText(int blobReference, String value);

    void addBlob(byte[] data, String parent, String key, String fileName, boolean[] items);

    void addName(String newName);

    void removeAt(int pos);

    void writeRecord(int rcdkey, long timestamp, int fn, byte[] data);

}
