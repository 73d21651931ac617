package EvviLor;

import java.util.List;

/**
 * Helpers for the table lists of a query's FROM clause.
 */
final class TableLists {

	private TableLists() {
	}

	static boolean isEmpty(List<?> tables) {
		return tables == null || tables.isEmpty();
	}
}
