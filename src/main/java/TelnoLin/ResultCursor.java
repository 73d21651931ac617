/*
 * Runs a query and walks its rows as a forward cursor. open builds an operation context and calls
 * execute, which picks a simple or extended processor and producer from the query's selection
 * type, wires them together and returns the produced result data. The cursor is then reset to
 * before the first row. next steps through the rows currently held and asks the result data for
 * more when they run out; getValue reads the current row's cell and converts it to the requested
 * type.
 */
package TelnoLin;

public class ResultCursor implements QueryResult, RowCursor
{
    private ResultData resultSet;
    private RowMetadata context;
    private QueryStatement statement;
    /**
     * This is the position within the rows the result set currently holds, not an absolute row
     * number. invalidRow (-1) means before the first row.
     */
    private int rowIndex = 0;
    private boolean firstFetch = true;
    public static int invalidRow = -1;

    ResultCursor(QueryStatement statement)
    {
        this.statement = statement;
    }

    private RowContext createRowContext()
    {
        return new RowContext(context);
    }

    private RowProducer createRowSource(QueryPlan query, boolean extended) throws Exception
    {
        return extended ? new ExtendedRowProducer(this.context, this.statement, query)
                : new RowProducer(this.context, this.statement, query);
    }

    private SimpleQueryProcessor createSimpleSource(RowMetadata context, Selection selection)
    {
        return new SimpleQueryProcessor(context, statement, selection, null);
    }

    private ExtendedQueryProcessor createExtendedSource(RowMetadata context, Selection selection)
    {
        return new ExtendedQueryProcessor(context, statement, selection, null);
    }

    private Object getCell(int columnIndex) throws Exception {
        return (this.resultSet == null) ? null : this.resultSet.getRows().getRow(this.rowIndex).getCell(columnIndex).getValue();
    }

    private void prepare() throws Exception {
    }

    private void close() throws Exception
    {
        if (resultSet != null) resultSet.close(true);
        resultSet = null;
    }

    void open(Operation operation, int timeout, OperationData data) throws Exception
    {
        resultSet = this.execute(new OperationContext(operation, timeout, data));
        resetCursor();
    }

    protected ResultData execute(RowMetadata context) throws Exception
    {
        this.context = context;
        prepare();
        RowContext rowCtx = createRowContext();
        QueryProcessor proc = this.createProcessor(context);
        proc.setContext(rowCtx);
        // The selection type decides both the processor and whether an extended producer is built
        // below, so the two always match.
        SelectionNode selection = context.getRequest().getQuery().getSource().getSelection();
        // A projected selection passes its projection to the row plan before the producer is built
        // from that plan.
        if (selection instanceof ProjectedSelection) {
            rowCtx.getPlan().setProjection(((ProjectedSelection)selection).getProjection());
        }
        RowProducer source = createRowSource(rowCtx.getPlan(), selection instanceof ExtendedSelection);
        proc.setProducer(source);
        return source.produce();
    }

    private QueryProcessor<RowMetadata> createProcessor(RowMetadata context)
    {
        SelectionNode selection = context.getRequest().getQuery().getSource().getSelection();
        return (selection instanceof ExtendedSelection)
                ? this.createExtendedSource(context, selection)
                : this.createSimpleSource(context, selection);
    }

    /**
     * With nothing opened, this returns false and leaves the position unchanged.
     */
    private boolean resetCursor()
    {
        if (resultSet == null) return false;
        rowIndex = invalidRow;
        firstFetch = true;
        return true;
    }

    // A target type of -99 returns the value unconverted.
    static Object convertValue(Object in, int inType, int outType, ColumnInfo[] columns, DataConnection conn) throws Exception
    {
        if (in == null) return null;
        if (outType == -99) return in;
        // inType is used as the column index. When the target type matches the column's type, the
        // value is returned as is; otherwise the connection converts it using the column's format.
        return (outType == columns[inType].getType()) ? in
                : conn.convert(in, outType, columns[inType].getFormat(), null);
    }

    @Override
    public int getRowCount()
    {
        RowList rows = (resultSet == null) ? null : resultSet.getRows();
        return (rows == null) ? 0 : rows.size();
    }

    private boolean fetchMoreRows() throws Exception
    {
        // The index restarts at 0 for the rows this fetch provides. Only the first fetch after a
        // reset passes true.
        rowIndex = invalidRow + 1;
        boolean first = firstFetch;
        firstFetch = false;
        return resultSet.fetchNext(first);
    }

    @Override
    public boolean next() throws Exception
    {
        // The trace reports rowIndex+1 before advancing, so the first call after a reset logs "0
        // of N".
        ExecutionLog task = context.getSession().getLog();
        if (task != null)
        {
            int totalRows = getRowCount();
            OperationContext.trace("ExecRS.Cursor: " + (rowIndex + 1) + " of " + totalRows, task);
        }
        if (resultSet == null) return false;
        int n = resultSet.getRows().size();
        // For example, with 3 rows held, calls starting from -1 return true at indexes 0, 1 and 2;
        // the fourth call fetches more.
        if (++rowIndex < n) return true;
        return fetchMoreRows();
    }

    @Override
    public boolean isUpdateResult() throws Exception
    {
        return false;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return resultSet.getColumns();
    }

    @Override
    public void closeCursor() throws Exception
    {
        close();
    }

    @Override
    public int getUpdateCount() throws Exception
    {
        return -1;
    }

    @Override
    public boolean moveTo(int p) throws Exception
    {
        // Only rewinding to invalidRow is supported; any other target returns false without
        // moving.
        return (p == invalidRow) && resetCursor();
    }

    @Override
    public int getState() { return resultSet.getState(); }

    @Override
    public Object getObject(int index) throws Exception
    {
        // Asking for the column's own type makes convertValue return the cell value unchanged.
        return getValue(index, getColumns()[index].getType());
    }

    @Override
    public Object getValue(int columnIndex, int targetType) throws Exception
    {
        Object val = getCell(columnIndex);
        ColumnInfo[] columns = getColumns();
        DataConnection conn = context.getConnection(true);
        return convertValue(val, columnIndex, targetType, columns, conn);
    }

    @Override
    public void addListener(ResultListener listener)
    {
        resultSet.addListener(listener);
    }
}
