package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The extended attributes of a column (name, value, name, value ...), copied for a column made
 * from it.
 */
public final class ColumnTypeInfo {

	private ColumnTypeInfo() {
	}

	public static List from(ColumnInfo column) {
		return column.getExtendedInfo() == null ? null : new ArrayList(column.getExtendedInfo());
	}
}
