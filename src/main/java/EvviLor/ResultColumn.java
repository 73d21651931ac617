package EvviLor;

import TelnoLin.ColumnInfo;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * Describes one column of a JDBC result: name, source table and the java.sql.Types code with its
 * size. Built from the engine's ColumnInfo, or from a name and type for metadata results.
 */
public class ResultColumn {
	String name, table, schema, catalog;
	int type, length, precision, scale;
	boolean nullable = true, readOnly = true, autoIncrement;

	public ResultColumn(ColumnInfo column) {
		this(column.getColumnName(), column.getDataType());
		table = column.getTable();
		schema = column.getSchema();
		catalog = column.getCatalog();
		length = column.getLength();
		precision = column.getPrecision();
		scale = column.getScale();
		nullable = column.isNullable();
		readOnly = column.isReadOnly();
		autoIncrement = column.isAutoIncrement();
	}

	public ResultColumn(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/** The SQL name of the type code, VARCHAR for a code java.sql doesn't know. */
	public String getTypeName() {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "VARCHAR";
		}
	}

	/** The precision, or for character and binary types the length when no precision is set. */
	public int getPrecision() {
		return precision > 0 ? precision : length;
	}

	public int getNullable() {
		return nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
	}

	public int getDisplaySize() {
		switch (type) {
			case Types.BOOLEAN: case Types.BIT: return 5;
			case Types.TINYINT: return 4;
			case Types.SMALLINT: return 6;
			case Types.INTEGER: return 11;
			case Types.BIGINT: return 20;
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 24;
			case Types.DATE: return 10;
			case Types.TIME: return 8;
			case Types.TIMESTAMP: return 29;
			case Types.DECIMAL: case Types.NUMERIC: return getPrecision() + 2;
			default: return getPrecision() > 0 ? getPrecision() : 2000;
		}
	}

	public boolean isSigned() {
		switch (type) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
			case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return true;
			default: return false;
		}
	}
}
