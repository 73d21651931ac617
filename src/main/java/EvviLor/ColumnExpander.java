package EvviLor;

import TelnoLin.AllColumnsItem;
import TelnoLin.ColumnInfo;
import TelnoLin.ColumnReference;
import TelnoLin.NodeList;
import TelnoLin.SelectItem;
import TelnoLin.SqlBuilder;

/**
 * Select items that name columns: those of a table, or one of a nested query.
 */
final class ColumnExpander {

	private ColumnExpander() {
	}

	/**
	 * An item for each column of the model that belongs to the table.
	 */
	static NodeList<SelectItem> expand(ColumnInfo[] model, SqlBuilder table) {
		NodeList<SelectItem> items = new NodeList<SelectItem>();
		for (ColumnInfo column : model)
			if (column.getTable() == null || column.getTable().equalsIgnoreCase(table.getTable()))
				items.add(new SelectItem(new ColumnReference(table.hasAlias() ? table.getAlias() : table.getTable(),
						column.getColumnName()), null));
		return items;
	}

	/**
	 * The item of an outer query that gives the column an item of its nested query gives.
	 */
	static SelectItem reference(SqlBuilder nested, SelectItem item) {
		if (item instanceof AllColumnsItem)
			return new AllColumnsItem(nested.getAlias());
		return new SelectItem(new ColumnReference(nested.getAlias(), item.getLabel()), item.getAlias());
	}
}
