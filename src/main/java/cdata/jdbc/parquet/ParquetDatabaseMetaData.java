/*
 * Answers JDBC metadata queries by asking the engine connection's metadata provider and reshaping
 * its answers into rows with the standard JDBC columns, built as in-memory result sets through the
 * connection. Patterns with wildcards are not passed down: the provider is asked for everything,
 * and each row is filtered here with LIKE matching, then sorted in JDBC order where the method
 * sorts. Provider failures become SQLExceptions, except for catalogs and schemas, which fall back
 * to names gathered from the tables. The capability and limit methods return constants or simple
 * checks of their argument.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultSetData;
import EvviLor.ResultColumn;
import EvviLor.ConnectionBase;
import TelnoLin.AbstractMetadataProvider;
import TelnoLin.CatalogInfo;
import TelnoLin.ColumnInfo;
import TelnoLin.IndexInfo;
import TelnoLin.LikeFilter;
import TelnoLin.ParameterInfo;
import TelnoLin.PrimaryKeyInfo;
import TelnoLin.ProcedureInfo;
import TelnoLin.SchemaColumn;
import TelnoLin.SchemaInfo;
import TelnoLin.SuperTableEntry;
import TelnoLin.TableInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * JDBC DatabaseMetaData: tables, columns, keys, indexes, procedures, functions and their parameters as the
 * connection's provider answers them, as result sets with the standard JDBC columns.
 */
public class ParquetDatabaseMetaData implements DatabaseMetaData {
	/**
	 * The connection every result set is built through, and whose engine connection supplies the
	 * provider and the URI and User properties.
	 */
	private final ParquetConnection connection;

	/**
	 * Package-private; ParquetConnection.getMetaData creates one per call after checking it is
	 * open.
	 */
	ParquetDatabaseMetaData(ParquetConnection connection) {
		this.connection = connection;
	}

	// ---- building result sets

	/** Columns from "NAME" (VARCHAR) or "NAME:t" with t = i INTEGER, h SMALLINT, l BIGINT, b BOOLEAN. */
	private ResultSet result(String spec, List<Object[]> rows) throws SQLException {
		// The spec is split on bare commas and colons, so names must contain neither and must have
		// no spaces around them.
		String[] names = spec.split(",");
		ResultColumn[] columns = new ResultColumn[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] p = names[i].split(":");
			// A name without a type letter is VARCHAR, and so is any letter other than i, h, l or
			// b. Example: "KEY_SEQ:h" gives KEY_SEQ as SMALLINT, while "PK_NAME" gives VARCHAR.
			char t = p.length > 1 ? p[1].charAt(0) : 's';
			columns[i] = new ResultColumn(p[0], t == 'i' ? Types.INTEGER : t == 'h' ? Types.SMALLINT : t == 'l' ? Types.BIGINT
					: t == 'b' ? Types.BOOLEAN : Types.VARCHAR);
		}
		// Each row array must hold one value per spec column, in spec order; the values are not
		// converted here.
		return connection.newResultSet(new ResultSetData(columns, rows));
	}

	private AbstractMetadataProvider provider() throws SQLException {
		// Checked before getEngineConnection, so every provider-backed method fails with this
		// message once the connection is closed.
		if (connection.isClosed())
			throw new SQLException("The connection is closed.");
		return connection.getEngineConnection().getProvider();
	}

	/** A JDBC search pattern (% any text, _ one character, \ escape; null matches all) matches as LIKE does. */
	private static boolean matches(String pattern, String s) {
		// A null pattern accepts any value, null included.
		return pattern == null || LikeFilter.likeMatch(pattern, s);
	}

	/** The catalog or schema argument: null matches all, "" those without one, else the name. */
	private static boolean sameName(String wanted, String s) {
		// Names compare ignoring case, and "" accepts only null or empty names. Example: wanted
		// "main" accepts "MAIN" but not null, while wanted "" accepts null.
		return wanted == null || (wanted.isEmpty() ? s == null || s.isEmpty() : wanted.equalsIgnoreCase(s));
	}

	/** What the provider gets for a pattern: the plain name, or null (all) for a pattern with wildcards. */
	private static String plain(String p) {
		// With a wildcard present, the provider returns everything and matches() filters
		// afterward. Example: "ORD%" and "MY_TABLE" both send null, since the underscore counts as
		// a wildcard, while "ORDERS" is sent as is.
		return p == null || p.indexOf('%') >= 0 || p.indexOf('_') >= 0 || p.indexOf('\\') >= 0 ? null : p;
	}

	private static <T> List<T> list(T[] items) {
		// A null array from the provider becomes an empty list and null entries are skipped, so
		// callers iterate without null checks.
		List<T> l = new ArrayList<>();
		if (items != null)
			for (T t : items)
				if (t != null)
					l.add(t);
		return l;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Comparator<Object[]> by(int... cols) {
		// Compares the listed row positions in order and returns the first difference; nulls sort
		// first and strings sort in natural, case-sensitive order. Values in one position must be
		// mutually Comparable, or the sort throws ClassCastException.
		return (a, b) -> {
			for (int c : cols) {
				int r = Objects.compare((Comparable) a[c], (Comparable) b[c], Comparator.nullsFirst(Comparator.naturalOrder()));
				if (r != 0)
					return r;
			}
			return 0;
		};
	}

	private TableInfo[] tables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
		try {
			// The catalog goes to the provider unchanged; only the schema and table patterns are
			// reduced by plain(). Any exception, checked or not, is converted by
			// ConnectionBase.toSQLException.
			return provider().getTables(catalog, plain(schemaPattern), plain(tablePattern), types);
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
	}

	private ColumnInfo[] columns(String catalog, String schemaPattern, String tablePattern) throws SQLException {
		try {
			// No column name is sent (null), so the provider returns every column of the matching
			// tables and getColumns filters by the column pattern.
			return provider().getColumns(catalog, plain(schemaPattern), plain(tablePattern), null);
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
	}

	// ---- metadata result sets

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// Filters are applied again here because the provider may have received null for wildcard
		// patterns. Hidden tables are left out whatever the patterns.
		for (TableInfo t : list(tables(catalog, schemaPattern, tableNamePattern, types)))
			if (!t.isHidden() && sameName(catalog, t.getCatalog()) && matches(schemaPattern, t.getSchema()) && matches(tableNamePattern, t.getName()))
				rows.add(new Object[]{t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription(),
						null, null, null, null, null});
		// Positions 3, 0, 1, 2 are TABLE_TYPE, TABLE_CAT, TABLE_SCHEM and TABLE_NAME, the order
		// JDBC prescribes for getTables.
		rows.sort(by(3, 0, 1, 2));
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
				+ "SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		String table = null;
		// Ordinal counts each column of a table as the provider lists it, before any filter, so
		// ORDINAL_POSITION is the column's place in its table rather than in the result. Example:
		// table T with columns A, B, C and column pattern "C" yields one row with ordinal 3. The
		// count restarts at 1 whenever the table name changes from the previous column, so it
		// relies on the provider listing a table's columns together.
		int ordinal = 0;
		for (ColumnInfo c : list(columns(catalog, schemaPattern, tableNamePattern))) {
			ordinal = Objects.equals(table, c.getTable()) ? ordinal + 1 : 1;
			table = c.getTable();
			if (!sameName(catalog, c.getCatalog()) || !matches(schemaPattern, c.getSchema()) || !matches(tableNamePattern, c.getTable())
					|| !matches(columnNamePattern, c.getColumnName()))
				continue;
			// The ResultColumn view of the column supplies the JDBC type name, the precision and
			// the nullability code.
			ResultColumn d = new ResultColumn(c);
			// 24 values for the 24 spec columns. COLUMN_SIZE and CHAR_OCTET_LENGTH both take the
			// precision, NUM_PREC_RADIX is 10 and IS_GENERATEDCOLUMN is always NO. BUFFER_LENGTH,
			// COLUMN_DEF and the scope columns are null.
			rows.add(new Object[]{c.getCatalog(), c.getSchema(), c.getTable(), c.getColumnName(), c.getDataType(),
					d.getTypeName(), d.getPrecision(), null, c.getScale(), 10, d.getNullable(), c.getDescription(),
					null, null, null, d.getPrecision(), ordinal, c.isNullable() ? "YES" : "NO", null, null,
					null, null, c.isAutoIncrement() ? "YES" : "NO", "NO"});
		}
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,"
				+ "DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,"
				+ "CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
				+ "SOURCE_DATA_TYPE:h,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
	}

	/** The provider's keys; without them, the key columns of the table's columns. */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		PrimaryKeyInfo[] keys;
		try {
			// Schema and table go to the provider as given, not through plain(), since
			// getPrimaryKeys takes names rather than patterns.
			keys = provider().getPrimaryKeys(catalog, schema, table);
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		// Only a null answer falls back to the column flags; an empty array means the table has no
		// keys and yields no rows.
		if (keys != null) {
			for (PrimaryKeyInfo k : list(keys))
				rows.add(new Object[]{k.getCatalog(), k.getSchema(), k.getTable(), k.getColumnName(), k.getKeySeq(), k.getKeyName()});
		} else {
			int seq = 0;
			// columns() passes the names through plain(), so a name with an underscore asks for
			// all tables; the checks below keep only the named table, ignoring case. KEY_SEQ
			// numbers the key columns 1, 2 and so on in the provider's column order, and PK_NAME
			// is null.
			for (ColumnInfo c : list(columns(catalog, schema, table)))
				if (c.isKey() && sameName(schema, c.getSchema()) && c.getTable().equalsIgnoreCase(table))
					rows.add(new Object[]{c.getCatalog(), c.getSchema(), c.getTable(), c.getColumnName(), ++seq, null});
		}
		// Sorted by COLUMN_NAME only, after KEY_SEQ was assigned, so the sequence numbers keep the
		// table's column order.
		rows.sort(by(3));
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:h,PK_NAME", rows);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			// With unique set, non-unique indexes are dropped, and approximate is not used.
			// Provider positions are zero-based, so 1 is added for ORDINAL_POSITION, and
			// NON_UNIQUE is the negation of isUnique.
			for (IndexInfo x : list(provider().getIndexes(catalog, schema, table)))
				if (!unique || x.isUnique())
					rows.add(new Object[]{x.getCatalog(), x.getSchema(), x.getTable(), !x.isUnique(), null, x.getIndexName(),
							x.getIndexType(), x.getPosition() + 1, x.getColumnName(), x.getSortOrder(), null, null, null});
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		// Positions 3, 6, 5, 7 are NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION; because
		// Booleans sort false first, unique indexes come before non-unique ones.
		rows.sort(by(3, 6, 5, 7));
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:b,INDEX_QUALIFIER,INDEX_NAME,TYPE:h,"
				+ "ORDINAL_POSITION:h,COLUMN_NAME,ASC_OR_DESC,CARDINALITY:l,PAGES:l,FILTER_CONDITION", rows);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			// PROCEDURE_TYPE is always procedureResultUnknown and SPECIFIC_NAME repeats the name;
			// the three reserved columns stay null.
			for (ProcedureInfo p : list(provider().getProcedures(catalog, plain(schemaPattern), plain(procedureNamePattern))))
				if (!p.isHidden() && sameName(catalog, p.getCatalog()) && matches(schemaPattern, p.getSchema()) && matches(procedureNamePattern, p.getName()))
					rows.add(new Object[]{p.getCatalog(), p.getSchema(), p.getName(), null, null, null, p.getDescription(),
							procedureResultUnknown, p.getName()});
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		// Sorted by catalog, schema and name; getProcedureColumns and getFunctionColumns keep the
		// provider's order instead.
		rows.sort(by(0, 1, 2));
		return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,"
				+ "PROCEDURE_TYPE:h,SPECIFIC_NAME", rows);
	}

	/** Parameter directions are the provider's codes, which are JDBC's (1 in, 2 in/out, 3 result, 4 out). */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			for (ParameterInfo p : list(provider().getProcedureColumns(catalog, plain(schemaPattern), plain(procedureNamePattern))))
				if (sameName(catalog, p.getCatalog()) && matches(schemaPattern, p.getSchema()) && matches(procedureNamePattern, p.getProcedureName())
						&& matches(columnNamePattern, p.getName())) {
					// JDBCType.valueOf throws IllegalArgumentException for a code it does not
					// know, and the catch below turns that into an SQLException for the whole
					// call.
					String typeName = JDBCType.valueOf(p.getDataType()).getName();
					// The direction goes out unchanged as COLUMN_TYPE. LENGTH and
					// CHAR_OCTET_LENGTH both take getLength, and SPECIFIC_NAME repeats the
					// procedure name.
					rows.add(new Object[]{p.getCatalog(), p.getSchema(), p.getProcedureName(), p.getName(), p.getDirection(),
							p.getDataType(), typeName, p.getPrecision(), p.getLength(), p.getScale(), 10,
							p.isNullable() ? procedureNullable : procedureNoNulls, p.getDescription(), null, null, null,
							p.getLength(), p.getPosition(), p.isNullable() ? "YES" : "NO", p.getProcedureName()});
				}
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:h,DATA_TYPE:i,TYPE_NAME,"
				+ "PRECISION:i,LENGTH:i,SCALE:h,RADIX:h,NULLABLE:h,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,"
				+ "CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME", rows);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			// Filtered the same way as procedures, with FUNCTION_TYPE always
			// functionResultUnknown.
			for (ProcedureInfo f : list(provider().getFunctions(catalog, plain(schemaPattern), plain(functionNamePattern))))
				if (!f.isHidden() && sameName(catalog, f.getCatalog()) && matches(schemaPattern, f.getSchema()) && matches(functionNamePattern, f.getName()))
					rows.add(new Object[]{f.getCatalog(), f.getSchema(), f.getName(), f.getDescription(), functionResultUnknown, f.getName()});
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		rows.sort(by(0, 1, 2));
		return result("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:h,SPECIFIC_NAME", rows);
	}

	/** The provider's directions 3 (result column) and 4 (out) are JDBC's functionColumnResult and functionColumnOut. */
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			for (ParameterInfo p : list(provider().getFunctionColumns(catalog, plain(schemaPattern), plain(functionNamePattern))))
				if (sameName(catalog, p.getCatalog()) && matches(schemaPattern, p.getSchema()) && matches(functionNamePattern, p.getProcedureName())
						&& matches(columnNamePattern, p.getName())) {
					// The provider uses procedure direction codes, which differ from JDBC's
					// function codes for two directions. Example: 3 becomes functionColumnResult
					// (5) and 4 becomes functionColumnOut (3), while 1 and 2 (in and in/out) pass
					// through because the two sets agree on them.
					int d = p.getDirection();
					// 17 values, because function columns have no COLUMN_DEF, SQL_DATA_TYPE or
					// SQL_DATETIME_SUB, unlike procedure columns.
					rows.add(new Object[]{p.getCatalog(), p.getSchema(), p.getProcedureName(), p.getName(),
							d == 3 ? functionColumnResult : d == 4 ? functionColumnOut : d, p.getDataType(),
							JDBCType.valueOf(p.getDataType()).getName(), p.getPrecision(), p.getLength(), p.getScale(), 10,
							p.isNullable() ? functionNullable : functionNoNulls, p.getDescription(), p.getLength(),
							p.getPosition(), p.isNullable() ? "YES" : "NO", p.getProcedureName()});
				}
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		return result("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE:h,DATA_TYPE:i,TYPE_NAME,"
				+ "PRECISION:i,LENGTH:i,SCALE:h,RADIX:h,NULLABLE:h,REMARKS,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,"
				+ "IS_NULLABLE,SPECIFIC_NAME", rows);
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
			throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			// Schema, table and scope go to the provider unchanged. Each entry carries its own
			// scope, which is reported instead of the one asked for.
			for (SchemaColumn s : list(provider().getBestRowIdentifier(catalog, schema, table, scope))) {
				ColumnInfo c = s.getColumn();
				ResultColumn d = new ResultColumn(c);
				// With nullable false, nullable columns are left out. PSEUDO_COLUMN is always
				// bestRowNotPseudo and BUFFER_LENGTH is null.
				if (nullable || !c.isNullable())
					rows.add(new Object[]{s.getScope(), c.getColumnName(), c.getDataType(), d.getTypeName(), d.getPrecision(),
							null, c.getScale(), bestRowNotPseudo});
			}
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		return result("SCOPE:h,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:h,PSEUDO_COLUMN:h", rows);
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try {
			// Rows stay in the provider's order, each naming the table's supertable as the
			// provider gives it.
			for (SuperTableEntry t : list(provider().getSuperTables(catalog, plain(schemaPattern), plain(tableNamePattern))))
				if (sameName(catalog, t.getCatalog()) && matches(schemaPattern, t.getSchema()) && matches(tableNamePattern, t.getName()))
					rows.add(new Object[]{t.getCatalog(), t.getSchema(), t.getName(), t.getSuperTable()});
		} catch (Exception e) {
			throw ConnectionBase.toSQLException(e);
		}
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", rows);
	}

	/** The provider's catalogs; where it lists none of its own, those of the tables. */
	public ResultSet getCatalogs() throws SQLException {
		// Case-insensitive keys merge names that differ only in case and order the rows by name.
		// On a clash, the later row replaces the earlier one while the first key is kept.
		TreeMap<String, Object[]> rows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		CatalogInfo[] catalogs;
		try {
			catalogs = provider().getCatalogs();
		} catch (Exception e) {
			// A provider failure is not reported; it is treated like a provider without catalogs
			// of its own.
			catalogs = null;
		}
		// Only null triggers the fallback, and an empty array yields an empty result. The fallback
		// asks for all tables and keeps their non-null catalogs, and a failure there does
		// propagate.
		if (catalogs != null)
			for (CatalogInfo c : list(catalogs))
				rows.put(c.getName(), new Object[]{c.getName()});
		else
			for (TableInfo t : list(tables(null, null, null, null)))
				if (t.getCatalog() != null)
					rows.put(t.getCatalog(), new Object[]{t.getCatalog()});
		return result("TABLE_CAT", new ArrayList<>(rows.values()));
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	/** The provider's schemas; where it lists none of its own, those of the tables. */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Keyed by catalog, a dot, then schema, ignoring case, so duplicates merge and rows sort
		// by that combined text, catalog first. A null catalog makes the key begin with the text
		// "null".
		TreeMap<String, Object[]> rows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		SchemaInfo[] schemas;
		try {
			// Only the catalog is sent; the schema pattern is applied below.
			schemas = provider().getSchemas(catalog);
		} catch (Exception e) {
			schemas = null;
		}
		if (schemas != null) {
			for (SchemaInfo s : list(schemas))
				if (sameName(catalog, s.getCatalog()) && matches(schemaPattern, s.getName()))
					rows.put(s.getCatalog() + "." + s.getName(), new Object[]{s.getName(), s.getCatalog()});
		} else {
			// Tables without a schema are skipped; the fallback filters by the same catalog and
			// pattern rules as the provider branch.
			for (TableInfo t : list(tables(catalog, null, null, null)))
				if (t.getSchema() != null && sameName(catalog, t.getCatalog()) && matches(schemaPattern, t.getSchema()))
					rows.put(t.getCatalog() + "." + t.getSchema(), new Object[]{t.getSchema(), t.getCatalog()});
		}
		return result("TABLE_SCHEM,TABLE_CATALOG", new ArrayList<>(rows.values()));
	}

	/** The types of the tables the provider lists. */
	public ResultSet getTableTypes() throws SQLException {
		// Natural, case-sensitive order, so types that differ only in case stay separate rows.
		// Hidden tables count here too, unlike in getTables.
		TreeMap<String, Object[]> rows = new TreeMap<>();
		for (TableInfo t : list(tables(null, null, null, null)))
			if (t.getType() != null)
				rows.put(t.getType(), new Object[]{t.getType()});
		return result("TABLE_TYPE", new ArrayList<>(rows.values()));
	}

	/** The types of the row values (see ColumnInfo / TypeUtil), in DATA_TYPE order. */
	public ResultSet getTypeInfo() throws SQLException {
		// Pairs of DATA_TYPE and PRECISION in ascending DATA_TYPE code order (TINYINT -6 first,
		// TIMESTAMP 93 last), the order JDBC asks for. The character and binary types report
		// Integer.MAX_VALUE as precision.
		int[][] types = {{Types.TINYINT, 3}, {Types.BIGINT, 19}, {Types.LONGVARBINARY, Integer.MAX_VALUE},
				{Types.VARBINARY, Integer.MAX_VALUE}, {Types.BINARY, Integer.MAX_VALUE}, {Types.CHAR, Integer.MAX_VALUE},
				{Types.DECIMAL, 38}, {Types.INTEGER, 10}, {Types.SMALLINT, 5}, {Types.FLOAT, 15}, {Types.REAL, 7},
				{Types.DOUBLE, 15}, {Types.VARCHAR, Integer.MAX_VALUE}, {Types.BOOLEAN, 1}, {Types.DATE, 10},
				{Types.TIME, 8}, {Types.TIMESTAMP, 29}};
		List<Object[]> rows = new ArrayList<>();
		for (int[] t : types) {
			String name = JDBCType.valueOf(t[0]).getName();
			// Character and date-time types take a single quote as literal prefix and suffix; the
			// others get null.
			boolean quoted = t[0] == Types.CHAR || t[0] == Types.VARCHAR || t[0] == Types.DATE || t[0] == Types.TIME
					|| t[0] == Types.TIMESTAMP;
			// Signedness comes from ResultColumn. A signed type gets UNSIGNED_ATTRIBUTE false and
			// NUM_PREC_RADIX 10; any other type gets true and null.
			boolean numeric = new ResultColumn(name, t[0]).isSigned();
			// 18 values for the 18 spec columns. Only CHAR and VARCHAR are case sensitive, and
			// only DECIMAL has create parameters and a maximum scale (38).
			rows.add(new Object[]{name, t[0], t[1], quoted ? "'" : null, quoted ? "'" : null,
					t[0] == Types.DECIMAL ? "precision,scale" : null, typeNullable, t[0] == Types.CHAR || t[0] == Types.VARCHAR,
					typeSearchable, !numeric, false, false, name, 0, t[0] == Types.DECIMAL ? 38 : 0, null, null,
					numeric ? 10 : null});
		}
		return result("TYPE_NAME,DATA_TYPE:i,PRECISION:i,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:h,"
				+ "CASE_SENSITIVE:b,SEARCHABLE:h,UNSIGNED_ATTRIBUTE:b,FIXED_PREC_SCALE:b,AUTO_INCREMENT:b,LOCAL_TYPE_NAME,"
				+ "MINIMUM_SCALE:h,MAXIMUM_SCALE:h,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,NUM_PREC_RADIX:i", rows);
	}

	private static SQLException notSupported(String what) {
		// Every listing the provider cannot answer throws SQLFeatureNotSupportedException, with
		// the kind named in the message.
		return new SQLFeatureNotSupportedException(what + " are not supported by the provider.");
	}

	public ResultSet getColumnPrivileges(String c, String s, String t, String p) throws SQLException { throw notSupported("Column privileges"); }
	public ResultSet getTablePrivileges(String c, String s, String t) throws SQLException { throw notSupported("Table privileges"); }
	public ResultSet getVersionColumns(String c, String s, String t) throws SQLException { throw notSupported("Version columns"); }
	/**
	 * Imported keys, exported keys and cross references share one message.
	 */
	public ResultSet getImportedKeys(String c, String s, String t) throws SQLException { throw notSupported("Foreign keys"); }
	public ResultSet getExportedKeys(String c, String s, String t) throws SQLException { throw notSupported("Foreign keys"); }
	public ResultSet getCrossReference(String pc, String ps, String pt, String fc, String fs, String ft) throws SQLException { throw notSupported("Foreign keys"); }
	public ResultSet getUDTs(String c, String s, String t, int[] types) throws SQLException { throw notSupported("User-defined types"); }
	public ResultSet getSuperTypes(String c, String s, String t) throws SQLException { throw notSupported("Type hierarchies"); }
	public ResultSet getAttributes(String c, String s, String t, String a) throws SQLException { throw notSupported("User-defined type attributes"); }
	public ResultSet getClientInfoProperties() throws SQLException { throw notSupported("Client info properties"); }
	public ResultSet getPseudoColumns(String c, String s, String t, String p) throws SQLException { throw notSupported("Pseudo columns"); }

	// ---- the product and the connection

	public Connection getConnection() throws SQLException { return connection; }
	public String getURL() throws SQLException {
		// Null when the engine connection has no URI property. Double quotes inside the value are
		// doubled within the quoted value. Example: URI a"b gives the driver prefix followed by
		// URI="a""b";.
		String uri = connection.getEngineConnection().getProperty("URI");
		return uri == null ? null : ParquetDriver.PREFIX + "URI=\"" + uri.replace("\"", "\"\"") + "\";";
	}
	public String getUserName() throws SQLException { return connection.getEngineConnection().getProperty("User"); }
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	public String getDatabaseProductName() throws SQLException { return "Parquet"; }
	/**
	 * The product version, major and minor numbers all reuse the driver's numbers.
	 */
	public String getDatabaseProductVersion() throws SQLException { return getDriverVersion(); }
	public int getDatabaseMajorVersion() throws SQLException { return getDriverMajorVersion(); }
	public int getDatabaseMinorVersion() throws SQLException { return getDriverMinorVersion(); }
	public String getDriverName() throws SQLException { return ParquetDriver.NAME; }
	/**
	 * Formed as major, a dot, then minor; both numbers come from a new ParquetDriver on each call.
	 */
	public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
	public int getDriverMajorVersion() { return new ParquetDriver().getMajorVersion(); }
	public int getDriverMinorVersion() { return new ParquetDriver().getMinorVersion(); }
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	public boolean usesLocalFiles() throws SQLException { return true; }
	public boolean usesLocalFilePerTable() throws SQLException { return true; }

	// ---- what the SQL engine supports

	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	/**
	 * Of the four null-sorting flags, only nullsAreSortedLow is true.
	 */
	public boolean nullsAreSortedLow() throws SQLException { return true; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getSQLKeywords() throws SQLException { return "EXEC,LIMIT"; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * Backslash is the escape that plain() treats as a pattern marker and that LIKE matching
	 * honours in metadata patterns.
	 */
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return true; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	public boolean isCatalogAtStart() throws SQLException { return true; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return true; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
	/** 0 for each limit: the engine sets none. */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * No transactions: TRANSACTION_NONE is the default and the only level that
	 * supportsTransactionIsolationLevel accepts.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward-only and scroll-insensitive are accepted; scroll-sensitive is not.
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Accepts only read-only concurrency, and only with a supported type.
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	/**
	 * Holding cursors over commit is the only holdability reported and accepted.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; there is no inner object to delegate to, so
		// any other interface throws.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
