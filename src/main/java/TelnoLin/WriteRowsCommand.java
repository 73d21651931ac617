package TelnoLin;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The insert handler of ParquetInsertCommand: writes the rows of the INSERT (the "query") into the
 * Parquet file at the OutputStreamURI input. A file that is there keeps its rows and schema unless
 * InsertMode is Overwrite (then only its schema stays); a new file gets the table's columns, or,
 * for a new table, the columns the INSERT names with the types of their values. Outputs one item
 * a row, with its values, AffectedRows and Success.
 */
class WriteRowsCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        AbstractStatement query = (AbstractStatement) context.getObject("query");
        String path = context.getProperty("OutputStreamURI");
        try {
            List<Object[]> values = query.getValues();
            FileMetaData footer = new File(path).length() > 0 ? ParquetFileWriter.readFooter(path) : null;
            MessageSchema schema = footer != null ? new MessageSchema(footer.schema)
                    : ParquetUtils.toParquetSchema(newColumns(connection, query, values));
            ArrayList<ColumnDescriptor> columns = schema.getColumns();
            int[] positions = positions(query, columns);
            boolean keep = footer != null && !"Overwrite".equalsIgnoreCase(connection.getProperty("InsertMode"));
            ParquetFileWriter writer = new ParquetFileWriter(path, new ParquetRowWriter(schema, new TypeConverter()),
                    keep ? footer : null);
            for (Object[] v : values) {
                if (v.length != positions.length)
                    throw Messages.createError("A row gives {0} values for {1} columns.", v.length, positions.length);
                ArrayList<Object> row = new ArrayList<Object>(Collections.nCopies(columns.size(), null));
                for (int i = 0; i < v.length; i++)
                    row.set(positions[i], text(v[i], columns.get(positions[i])));
                writer.write(row);
            }
            writer.close();
            // one item a row, as sys_identity reads them: the row's values by column (its key
            // among them), AffectedRows and Success
            for (Object[] v : values) {
                for (int i = 0; i < v.length; i++)
                    if (v[i] != null && !(v[i] instanceof byte[]))
                        context.set(columns.get(positions[i]).name, String.valueOf(v[i]));
                context.set("AffectedRows", "1");
                context.set("Success", "true");
                context.commit();
            }
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * The column of each value: those the INSERT names (without regard to case), else all, in order.
     */
    private static int[] positions(AbstractStatement query, ArrayList<ColumnDescriptor> columns) throws QueryException {
        List<String> names = query.getColumnNames();
        int[] positions = new int[names.isEmpty() ? columns.size() : names.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = names.isEmpty() ? i : -1;
            for (int j = 0; j < columns.size() && positions[i] < 0; j++)
                if (columns.get(j).name.equalsIgnoreCase(names.get(i)))
                    positions[i] = j;
            if (positions[i] < 0)
                throw Messages.createError("The table [{0}] has no column [{1}].", query.getTarget().getTable(), names.get(i));
        }
        return positions;
    }

    /**
     * The columns of a new file: the table's, when it is there; else those the INSERT names, each of
     * the type of its first value that isn't null (VARCHAR when all are).
     */
    private static ColumnInfo[] newColumns(Connection connection, AbstractStatement query, List<Object[]> values) throws Exception {
        String table = query.getTarget().getTable();
        if (QueryUtils.resolveTable(connection, null, null, table, false, false) != null)
            return connection.getProvider().getColumns(null, null, table, null);
        List<String> names = query.getColumnNames();
        if (names.isEmpty())
            throw Messages.createError("The table [{0}] does not exist; an INSERT that makes it names its columns.", table);
        ColumnInfo[] columns = new ColumnInfo[names.size()];
        for (int i = 0; i < columns.length; i++) {
            Object value = null;
            for (int r = 0; r < values.size() && value == null; r++)
                value = i < values.get(r).length ? values.get(r)[i] : null;
            int type = value == null ? Types.VARCHAR : ValueComparator.sqlTypeOf(value);
            if (type == Types.REAL)
                type = Types.FLOAT;
            int scale = value instanceof BigDecimal ? Math.max(0, ((BigDecimal) value).scale()) : 0;
            columns[i] = new ColumnInfo(i, null, null, table, names.get(i), type, 0, 0, scale, 38, false, false, false, true,
                    false, false, false, null, null, null);
        }
        return columns;
    }

    /**
     * A value as the row writer takes it: text (a timestamp as an instant, or as the wall-clock time
     * of a column that isn't UTC-adjusted; a whole number for an integer column), bytes or null.
     */
    private static Object text(Object value, ColumnDescriptor column) {
        if (value == null || value instanceof String || value instanceof byte[])
            return value;
        if (value instanceof Timestamp)
            return column.getLogicalType() instanceof TimestampType && !((TimestampType) column.getLogicalType()).isAdjustedToUTC()
                    ? ((Timestamp) value).toLocalDateTime().toString() : ((Timestamp) value).toInstant().toString();
        boolean integral = (column.getPhysicalType() == PhysicalType.INT32 || column.getPhysicalType() == PhysicalType.INT64)
                && column.getOriginalType() != ConvertedType.DECIMAL && !(column.getLogicalType() instanceof DecimalType);
        if (value instanceof Number && integral)
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    @Override
    public String getName() {
        return "WriteRowsCommand";
    }
}
