package TelnoLin;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects tables and views in the order they are added (AbstractConnection.getAllMetadata).
 */
class TableInfoList extends ArrayList<TableInfo> {

	void addAll(TableInfo[] tables) {
		Collections.addAll(this, tables);
	}

	@Override
	public TableInfo[] toArray() {
		return toArray(new TableInfo[0]);
	}
}
