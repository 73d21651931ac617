/*
 * Receiver for a result-set response written piece by piece: error, warning and info texts with a
 * writer version, a column count, column and field descriptions, text and binary rows, metadata,
 * plain text and an end marker.
 */
package TelnoLin;

public interface ResultSetWriter {

    void writeError(int writerVersion, String text);

    void writeWarning(int writerVersion, String text);

    void writeColumnCount(int count);

    void writeInfo(int writerVersion, String text);

    void writeColumn(String tableName, String columnName);

    void writeRow(String text, byte[] date);

    void writeField(String schemaName, String tableName, String metadataType, byte[] metadata);

    void writeMetadata(byte[] data, String connectionType, String password, String storeName, boolean[] flags);

    void writeText(String text);

    void writeEof(int writerVersion);

    void writeBinaryRow(int recordLength, long bufferLength, int headerLength, byte[] bytearray);
    
}
