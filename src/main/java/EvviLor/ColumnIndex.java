package EvviLor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The columns found in a result, by name: case-insensitive, the first of equal names wins (the
 * rule of java.sql.ResultSet.findColumn).
 */
public class ColumnIndex {
	private final Map<String, Integer> index = new HashMap<>();

	public ColumnIndex(ResultColumn[] columns) {
		for (int i = columns.length - 1; i >= 0; i--)
			if (columns[i].name != null)
				index.put(columns[i].name.toLowerCase(Locale.ROOT), i + 1);
	}

	/** The 1-based position of the column, or 0 when no column has that name. */
	public int find(String name) {
		Integer i = name == null ? null : index.get(name.toLowerCase(Locale.ROOT));
		return i == null ? 0 : i;
	}
}
