package TelnoLin;

import java.util.ArrayList;
import java.util.List;

public class BatchRecordReader extends DelegatingCursor
        implements BatchCursor {

    private List<ColumnRecord> pendingRows;
    private int rowIndex = -1;
    private BatchSource source;
    private QueryContext context;
    private ColumnList schemaInfo;
    private SqlBuilder spec;

    public BatchRecordReader(Session parent,
            BatchSource source,
            QueryContext context) {
        super(parent, null);
        this.source = source;
        this.context = context;
    }

    /**
     * Must be called before iterating. Builds the first sub-cursor.
     */
    public void begin() throws Exception {
        ensureBatch();
        this.spec = resolveSpec(context);
        cursor = createCursor();
        if (cursor != null)
            metadata = cursor.getMetadata();
    }

    /**
     * Closes the current sub-cursor and opens the next one, if rows are left.
     */
    @Override
    public boolean advance() throws Exception {
        if (cursor != null) {
            cursor.close();
            cursor = null;
            metadata = null;
        }
        ensureBatch();
        if (pendingRows == null)
            return false;
        cursor = createCursor();
        metadata = cursor.getMetadata();
        return true;
    }

    /**
     * Whether the current sub-cursor is an IndexedCursor.
     */
    @Override
    public boolean isIndexedCursor() {
        if (cursor != null && cursor instanceof IndexedCursor)
            return true;
        return false;
    }

    @Override
    public boolean hasMore() throws Exception {
        return super.hasMore();
    }

    /**
     * Moves to the next row, switching to the next batch when the current
     * sub-cursor is exhausted. Returns false at a schema batch or at the end.
     */
    @Override
    public boolean fetchNext() throws Exception {
        if (cursor == null)
            return false;
        if (cursor.fetchNext())
            return true;
        if (pendingRows != null && rowIndex < pendingRows.size())
            return false;
        while (source.hasNext()) {
            List batch = source.nextBatch();
            if (batch.size() > 0) {
                setBatch(batch);
                if (((ColumnRecord) batch.get(0)).getAttribute("@isschema") != null)
                    return false;
                cursor = new CursorFactory(session, null).create(schemaInfo, readDataRows(), spec);
                if (cursor.fetchNext())
                    return true;
                if (rowIndex < pendingRows.size())
                    return false;
            }
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return false;
    }

    @Override
    public boolean skipRows(int n) throws Exception {
        return super.skipRows(n);
    }

    @Override
    public void close() throws Exception {
        super.close();
    }

    /**
     * Loads the next batch from source if needed. Afterwards pendingRows
     * is null when the source is exhausted.
     */
    private void ensureBatch() throws Exception {
        if (pendingRows == null) {
            pendingRows = source.nextBatch();
            rowIndex = 0;
        } else if (rowIndex >= pendingRows.size()) {
            if (!source.hasNext()) {
                pendingRows = null;
            } else {
                pendingRows = source.nextBatch();
                rowIndex = 0;
            }
        }
    }

    /**
     * Consumes schema + data rows from pendingRows and creates a cursor.
     */
    private ResultCursor createCursor() throws Exception {
        List schemaRows = readSchemaRows();
        List dataRows = readDataRows();
        CursorFactory builder = new CursorFactory(session, null);
        if (schemaRows == null) {
            schemaInfo = source.getSchema();
            if (schemaInfo.isEmpty()) {
                RowListCursor emptyCursor = new RowListCursor(session, null, dataRows);
                emptyCursor.setPosition(-1);
                return emptyCursor;
            }
            return builder.create(schemaInfo, dataRows, spec);
        }
        ColumnInfo[] columns = SchemaRows.toColumns(session,
                spec.getSchemaName(),
                schemaRows);
        schemaInfo = new ColumnList(columns);
        return builder.create(context.getStatement(), schemaInfo, dataRows, spec);
    }

    private void setBatch(List<ColumnRecord> rows) throws Exception {
        this.pendingRows = rows;
        this.rowIndex = 0;
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                return;
            } finally {
                cursor = null;
            }
        }
    }

    /**
     * Collects consecutive schema rows from the current position.
     * Returns null if the first row is not a schema row.
     */
    private List<ColumnRecord> readSchemaRows() throws Exception {
        List rows = null;
        while (rowIndex < pendingRows.size()) {
            ColumnRecord record = pendingRows.get(rowIndex);
            if (record.getAttribute("@isschema") == null)
                break;
            if (rows == null) rows = new ArrayList<>();
            if (record.getAttribute("@start") != null && rows.size() > 0)
                break;
            rows.add(record);
            rowIndex++;
        }
        return rows;
    }

    /**
     * Copies data rows (rows without "@isschema") from the current position
     * into a list. Consumes them from the batch.
     */
    private List<ColumnRecord> readDataRows() throws Exception {
        List rows = new ArrayList<>();
        while (rowIndex < pendingRows.size()) {
            ColumnRecord record = pendingRows.get(rowIndex);
            if (record.getAttribute("@isschema") != null)
                break;
            rows.add(record);
            rowIndex++;
        }
        return rows;
    }

    private static SqlBuilder resolveSpec(QueryContext context) throws Exception {
        QueryStatement statement = context.getStatement();
        if (statement.getTarget() != null)
            return statement.getTarget().getSpec();
        if (statement.getFallbackTarget() != null)
            return statement.getFallbackTarget().getSpec();
        try {
            return (SqlBuilder) context.getProperties().get("SpName");
        } catch (Exception e) {
            return SqlBuilder.named("DUMMY").build();
        }
    }


}
