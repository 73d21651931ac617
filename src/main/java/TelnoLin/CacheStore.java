package TelnoLin;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The cache database of a connection (CacheDriver or CacheProvider, CacheConnection,
 * CacheLocation), opened on first use: it reads, creates and writes the cached copies of tables.
 * Names are quoted in the case the database keeps unquoted names in, so that its own SQL finds
 * them unquoted too.
 */
public class CacheStore {
	private final Connection connection;
	private JdbcConnection database;

	/**
	 * database: an open cache database, or null for the one the connection's settings name.
	 */
	public CacheStore(Connection connection, JdbcConnection database) {
		this.connection = connection;
		this.database = database;
	}

	private java.sql.Connection db() throws ActionException {
		if (database == null) {
			CacheManager manager = connection.getCacheManager();
			String url = manager.getCacheConnection();
			if (url == null) // Derby without CacheLocation or CacheConnection
				url = "jdbc:derby:" + manager.resolveCacheFile() + ";create=true";
			Hashtable<String, String> props = new Hashtable<String, String>();
			props.put("providername", manager.getCacheDriver());
			props.put("connectionstring", url);
			JdbcConnection opened = new JdbcConnection(props);
			opened.open();
			database = opened;
		}
		return database.getConnection();
	}

	/**
	 * The cached rows of a table, aligned with the columns (matched by name; null where the copy
	 * has no such column); null when the table isn't in the cache.
	 */
	public List<Object[]> read(String table, ColumnInfo[] columns) throws Exception {
		DatabaseMetaData md = db().getMetaData();
		try (ResultSet tables = md.getTables(null, null, md.storesUpperCaseIdentifiers() ? table.toUpperCase() : md.storesLowerCaseIdentifiers() ? table.toLowerCase() : table, null)) {
			if (!tables.next())
				return null;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement ps = db().prepareStatement("SELECT * FROM " + name(table)); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			int[] map = new int[columns.length];
			for (int i = 0; i < columns.length; i++)
				for (int j = 1; j <= meta.getColumnCount(); j++)
					if (meta.getColumnLabel(j).equalsIgnoreCase(columns[i].getColumnName()))
						map[i] = j;
			while (rs.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
					if (map[i] > 0)
						row[i] = value(rs, map[i], columns[i].getDataType());
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * A date, time or timestamp column is read as one (a SQLite database keeps them as numbers); a
	 * 32-bit float one as a Float, as the source gives it.
	 */
	private static Object value(ResultSet rs, int i, int type) throws SQLException {
		switch (type) {
		case Types.REAL:
		case Types.FLOAT:
			float f = rs.getFloat(i);
			return rs.wasNull() ? null : f;
		case Types.DATE:
			return rs.getDate(i);
		case Types.TIME:
			return rs.getTime(i);
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return rs.getTimestamp(i);
		default:
			return rs.getObject(i);
		}
	}

	/**
	 * Creates the table with the columns, in types of their JDBC types.
	 */
	public void create(String table, ColumnInfo[] columns) throws Exception {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name(table)).append(" (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i == 0 ? "" : ", ").append(name(columns[i].getColumnName())).append(' ').append(typeName(columns[i], db().getMetaData().getDatabaseProductName()));
		execute(sql.append(')').toString(), new ArrayList<Object>());
	}

	private static String typeName(ColumnInfo c, String database) {
		switch (c.getDataType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
		case Types.FLOAT:
			return "REAL";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.DECIMAL:
		case Types.NUMERIC:
			int precision = c.getPrecision() > 0 ? Math.min(c.getPrecision(), 31) : 31;
			return "DECIMAL(" + precision + ", " + Math.min(Math.max(c.getScale(), 0), precision) + ")";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "TIMESTAMP";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB: // Derby compares no BLOB, as the WHERE of update and delete does
			return "Apache Derby".equals(database) ? "VARCHAR(32672) FOR BIT DATA" : "BLOB";
		default: // any string: a Parquet file sets no length, and the driver's 2000 is no limit
			return "VARCHAR(32672)";
		}
	}

	public void insert(String table, ColumnInfo[] columns, Object[] row) throws Exception {
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < columns.length; i++) {
			names.append(i == 0 ? "" : ", ").append(name(columns[i].getColumnName()));
			marks.append(i == 0 ? "?" : ", ?");
			values.add(row[i]);
		}
		execute("INSERT INTO " + name(table) + " (" + names + ") VALUES (" + marks + ")", values);
	}

	/**
	 * Sets the other columns of the cached rows whose key columns hold the row's values.
	 */
	public void update(String table, ColumnInfo[] columns, List<Integer> keys, Object[] row) throws Exception {
		StringBuilder sql = new StringBuilder("UPDATE ").append(name(table)).append(" SET ");
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < columns.length; i++)
			if (!keys.contains(i)) {
				sql.append(values.isEmpty() ? "" : ", ").append(name(columns[i].getColumnName())).append(" = ?");
				values.add(row[i]);
			}
		if (!values.isEmpty())
			execute(sql.append(where(columns, keys, row, values)).toString(), values);
	}

	/**
	 * Deletes the cached rows whose key columns hold the row's values.
	 */
	public void delete(String table, ColumnInfo[] columns, List<Integer> keys, Object[] row) throws Exception {
		List<Object> values = new ArrayList<Object>();
		execute("DELETE FROM " + name(table) + where(columns, keys, row, values), values);
	}

	private String where(ColumnInfo[] columns, List<Integer> keys, Object[] row, List<Object> values) throws Exception {
		StringBuilder sql = new StringBuilder();
		for (int i : keys) {
			sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(name(columns[i].getColumnName()));
			if (row[i] == null) {
				sql.append(" IS NULL");
			} else {
				sql.append(" = ?");
				values.add(row[i]);
			}
		}
		return sql.toString();
	}

	private void execute(String sql, List<Object> values) throws Exception {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			ps.executeUpdate();
		}
	}

	private String name(String name) throws Exception {
		DatabaseMetaData md = db().getMetaData();
		String quote = md.getIdentifierQuoteString().trim();
		return quote + (md.storesUpperCaseIdentifiers() ? name.toUpperCase() : md.storesLowerCaseIdentifiers() ? name.toLowerCase() : name).replace(quote, quote + quote) + quote;
	}

	public void close() throws SQLException {
		if (database != null)
			database.close();
		database = null;
	}
}
