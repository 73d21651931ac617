/*
 * Declares write callbacks for schema objects such as indexes, foreign keys, columns, views,
 * tables, sequences and blobs, plus a few single-value entries. Values arrive as plain strings,
 * numbers and parallel arrays rather than as objects, so each implementation decides how to lay
 * them out and store them.
 */
package TelnoLin;

public interface ResultSink {

    /**
     * The interface does not tie count to the lengths of numbers, flags, intParams or
     * stringParams.
     */
    void writeIndex(String columnList, String descendingList, String indexName, int count, int[] numbers,
            boolean[] flags, int[] intParams, String[] stringParams);

    void writeForeignKey(String name, String owner, String tableName, String referencedOwner, String referencedTable,
            boolean[] flags, String[] list, boolean[] options, int[] ints, String[] columnNames);

    void writeColumnInfo(String name, String typeName, int length);

    void writeConstraint(String name, int intParam, String extraInfo);

    void writeNullFlags(String tableName, int count, boolean[] nulls);

    void writeLabel(String labelName, int version, String labelText);

    void writeView(String schemaName, String viewDefinition, String columnInfo, String charset, String collation,
            String source, int status, String definer, String[] tableInfo, String viewName, int version);

    void writeTableRecord(String ownerInfo, int id, String tableName, String tableType, String collation,
            String charsetInfo, String defaultValue, int flags, String engine, long ticks, String rowFormat,
            boolean[] attrs);

    void writeComment(String tableName, int position, String value);

    void writeSequence(String name, int current, String max, String min);

    /**
     * offset and length travel alongside dataBuffer with no bound check at this level.
     */
    void writeBlob(String value, int offset, byte[] dataBuffer, int length, String rowInfo);

    void writeName(String value);

    void writeBinaryEntry(String type, byte[] fileData, String rawData, String fileName, String tableName,
            boolean[] isCompressed);

    void writeGroup(String name, String startPos, String endPos, int[] positions, String[] delimiters,
            String[] lengths, String[] sequences);

    void writeAlias(String aliasName, String targetColumn);

    void writeList(String column, int flags, String[] values, String listValue, String tableName,
            String targetColumn, String delimiter);

    /**
     * rowCount is an int while estimatedRowCount is a long, so estimates may exceed the int range.
     */
    void writeChunk(String filter, int rowCount, String tableFilter, String columnFilter, String distinctValues,
            String aggregationFunctions, String sortOrder, long estimatedRowCount, byte[] serializedData);
}
