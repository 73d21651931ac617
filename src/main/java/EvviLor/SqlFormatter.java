package EvviLor;

import TelnoLin.SqlNode;

/**
 * Writes nodes of a query as SQL text.
 */
public final class SqlFormatter {
	private static final SqlFormatter INSTANCE = new SqlFormatter();

	private SqlFormatter() {
	}

	public static SqlFormatter getInstance() {
		return INSTANCE;
	}

	public String format(SqlNode node) {
		return String.valueOf(node);
	}
}
