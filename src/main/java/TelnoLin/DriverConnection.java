/*
 * Wraps a JDBC connection opened from a connection string and answers the server's catalog and
 * query calls through it. The constructor fixes the URL, and open connects through the driver,
 * which must happen before the listing and query methods run. Each listing method makes one
 * DatabaseMetaData call, copies the result columns it needs into the server's info objects and
 * returns them as an array. Queries and updates are sent as text on a new JDBC statement, which is
 * closed before the method returns.
 */
package TelnoLin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A session's connection to one of the server's databases: a connection of the driver, opened
 * with the database's connection string (with or without the jdbc:parquet: prefix), whose SQL and
 * DatabaseMetaData answer. The connection serves the database whole, so a catalog argument (the
 * server's name of the database) doesn't narrow what it lists.
 */
class DriverConnection extends AbstractConnection {

	private final Driver driver;
	private Connection connection;

	DriverConnection(Driver driver, String connectionString, String username) {
		// Only a leading "jdbc:", in any letter case, counts as a full URL: "JDBC:parquet:x" stays
		// as it is, while "C:/data" becomes "jdbc:parquet:C:/data".
		super(connectionString.regionMatches(true, 0, "jdbc:", 0, 5) ? connectionString : "jdbc:parquet:" + connectionString,
				username);
		this.driver = driver;
	}

	@Override
	public void open() throws Exception {
		// Connects with empty Properties, so any setting the driver needs must be inside the URL.
		connection = driver.connect(url, new Properties());
	}

	@Override
	public void close() throws Exception {
		// Null when open never ran; close then does nothing.
		if (connection != null)
			connection.close();
	}

	Connection getConnection() {
		return connection;
	}

	private TableInfo[] tables(String schema, String table, String type) throws Exception {
		List<TableInfo> list = new ArrayList<TableInfo>();
		// The catalog is passed as null, and a null table becomes the pattern "%", which matches
		// every name. Result columns 1 to 5 are the standard TABLE_CAT, TABLE_SCHEM, TABLE_NAME,
		// TABLE_TYPE and REMARKS.
		try (ResultSet rs = connection.getMetaData().getTables(null, schema, table == null ? "%" : table, new String[] { type })) {
			while (rs.next())
				list.add(new TableInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), null, rs.getString(5),
						false, null));
		}
		return list.toArray(new TableInfo[0]);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
		return tables(schema, table, "TABLE");
	}

	@Override
	public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
		return tables(schema, table, "VIEW");
	}

	/**
	 * The columns of the tables.
	 */
	@Override
	public ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		// Reads the standard column positions: 1 to 4 are the catalog, schema, table and column
		// names, 5 is DATA_TYPE, 7 is COLUMN_SIZE (passed twice), 9 is DECIMAL_DIGITS, 11 is
		// NULLABLE, 12 is REMARKS and 23 is IS_AUTOINCREMENT. Any NULLABLE value other than
		// columnNoNulls, columnNullableUnknown included, counts as nullable. Only the exact text
		// "YES" marks a column as auto-increment.
		try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table == null ? "%" : table, "%")) {
			while (rs.next())
				list.add(new ColumnInfo(rs.getInt("ORDINAL_POSITION"), rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getInt(5), 0, rs.getInt(7), rs.getInt(9), rs.getInt(7), false, false, false,
						rs.getInt(11) != DatabaseMetaData.columnNoNulls, false, false, "YES".equals(rs.getString(23)),
						rs.getString(12), null, null));
		}
		return list.toArray(new ColumnInfo[0]);
	}

	/**
	 * The key columns of a table, each at its place in the key.
	 */
	@Override
	public ParameterInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		List<ParameterInfo> list = new ArrayList<ParameterInfo>();
		// Unlike the other listings, the table name is passed as given rather than defaulting to
		// "%". Each ParameterInfo receives KEY_SEQ (column 5) first and PK_NAME (column 6) second.
		try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, schema, table)) {
			while (rs.next())
				list.add(new ParameterInfo(rs.getInt(5), rs.getString(6), rs.getString(1), rs.getString(2), rs.getString(3), null,
						rs.getString(4), 0, 0, 0, 0, 0, false, true, null, null, false, null));
		}
		return list.toArray(new ParameterInfo[0]);
	}

	/**
	 * The functions the driver lists, each by its name and type.
	 */
	@Override
	public IndexInfo[] getFunctions(String catalog, String schema) throws Exception {
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		// Lists every function of the schema; column 5 is FUNCTION_TYPE.
		try (ResultSet rs = connection.getMetaData().getFunctions(null, schema, "%")) {
			while (rs.next())
				list.add(new IndexInfo(rs.getString(1), rs.getString(2), null, rs.getString(3), null, false, false, rs.getInt(5), null,
						0, null));
		}
		return list.toArray(new IndexInfo[0]);
	}

	@Override
	public ProcedureInfo[] getProcedures(String objName, String schema, String catalog) throws Exception {
		List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
		// This method's first argument is the procedure name, not the catalog, and a null name
		// becomes "%". Column 7 is REMARKS, and the type is always the text "PROCEDURE".
		try (ResultSet rs = connection.getMetaData().getProcedures(null, schema, objName == null ? "%" : objName)) {
			while (rs.next())
				list.add(new ProcedureInfo(rs.getString(1), rs.getString(2), rs.getString(3), "PROCEDURE", rs.getString(7), null));
		}
		return list.toArray(new ProcedureInfo[0]);
	}

	@Override
	public ParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		List<ParameterInfo> list = new ArrayList<ParameterInfo>();
		// Column 18 is ORDINAL_POSITION. Only procedureNoNulls makes a parameter non-nullable, as
		// with table columns.
		try (ResultSet rs = connection.getMetaData().getProcedureColumns(null, schema, procedure, "%")) {
			while (rs.next())
				list.add(new ParameterInfo(rs.getInt(18), null, rs.getString(1), rs.getString(2), rs.getString(3), null,
						rs.getString(4), rs.getInt(5), rs.getInt(6), rs.getInt(9), rs.getInt(8), rs.getInt(10),
						rs.getInt(12) != DatabaseMetaData.procedureNoNulls, false, null, rs.getString(13), false, null));
		}
		return list.toArray(new ParameterInfo[0]);
	}

	@Override
	public QueryResult executeQuery(Statement statement, ExecutionOptions options, int fetchSize) throws Exception {
		return executeQuery(statement.toString(), options);
	}

	@Override
	public int executeUpdate(Statement statement, ExecutionOptions options) throws Exception {
		try (java.sql.Statement s = connection.createStatement()) {
			return s.executeUpdate(statement.toString());
		}
	}

	/**
	 * The rows of a query, in the driver's types, or the count of an update.
	 */
	@Override
	public QueryResult executeQuery(String sql, ExecutionOptions options) throws Exception {
		try (java.sql.Statement s = connection.createStatement()) {
			// execute returns false for an update; the result then has no columns or rows, only
			// the update count.
			if (!s.execute(sql))
				return new QueryResult(null, null, s.getUpdateCount());
			try (ResultSet rs = s.getResultSet()) {
				ResultSetMetaData md = rs.getMetaData();
				ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
				// ColumnInfo takes the zero-based index i, while JDBC metadata is one-based, so
				// column 0 reads position 1.
				for (int i = 0; i < columns.length; i++)
					columns[i] = new ColumnInfo(i, null, md.getSchemaName(i + 1), md.getTableName(i + 1), md.getColumnLabel(i + 1),
							md.getColumnType(i + 1), 0, md.getColumnDisplaySize(i + 1), md.getScale(i + 1), md.getPrecision(i + 1),
							false, false, false, md.isNullable(i + 1) != ResultSetMetaData.columnNoNulls, true, false,
							md.isAutoIncrement(i + 1), null, null, null);
				// Every row is read into memory before the method returns.
				List<Object[]> rows = new ArrayList<Object[]>();
				while (rs.next()) {
					Object[] row = new Object[columns.length];
					for (int i = 0; i < row.length; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
				// An update count of -1 matches JDBC's getUpdateCount for a row result. The nested
				// try closes the ResultSet before the Statement.
				return new QueryResult(columns, rows, -1);
			}
		}
	}

	/**
	 * The driver speaks the SQL the server receives, so a statement stays as it is.
	 */
	@Override
	public Statement translateStatement(Statement statement, ExecutionOptions options) throws Exception {
		return statement;
	}
}
