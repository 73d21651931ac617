package TelnoLin;

import java.util.ArrayList;

/**
 * Turns the pages of a row group into the arguments of the record assembly (the column state
 * machine of Dremel-style record assembly). After column i, an entry of repetition level r goes
 * on to column i + 1 when r is 0 or no deeper than the repeated nodes that columns i and i + 1
 * share; otherwise it goes back to the first column under the r-th repeated node of column i,
 * where the new element of that node starts. After the last column, level 0 ends the record.
 */
public class RecordConverter {
	private final ArrayList<SchemaNode> leaves;
	// next[i][r]: the column after column i for repetition level r; -1 ends the record
	private final int[][] next;

	RecordConverter(ArrayList<SchemaNode> leaves) {
		this.leaves = leaves;
		this.next = new int[leaves.size()][];
		for (int i = 0; i < leaves.size(); i++) {
			int maxLevel = leaves.get(i).getElement().repetitionLevel;
			int shared = i + 1 < leaves.size() ? commonLevel(i, i + 1) : 0;
			next[i] = new int[maxLevel + 1];
			for (int r = 0; r <= maxLevel; r++) {
				if (r <= shared) {
					next[i][r] = i + 1 < leaves.size() ? i + 1 : -1;
				} else {
					int first = i;
					while (first > 0 && commonLevel(first - 1, i) >= r) {
						first--;
					}
					next[i][r] = first;
				}
			}
		}
	}

	public Arguments convert(RowGroupPages pages) throws Exception {
		Arguments.Argument[] arguments = new Arguments.Argument[leaves.size()];
		for (int i = 0; i < arguments.length; i++) {
			SchemaNode node = leaves.get(i);
			ValueCursor cursor = new ValueCursor((PrimitiveTypes.Leaf) node.getElement(), pages.chunks.get(i), pages.columns.get(i),
				pages.config);
			arguments[i] = new Arguments.Argument(cursor, node);
		}
		for (int i = 0; i < arguments.length; i++) {
			for (int r = 0; r < next[i].length; r++) {
				arguments[i].children[r] = next[i][r] < 0 ? null : arguments[next[i][r]];
			}
		}
		return new Arguments(arguments);
	}

	/**
	 * Number of repeated nodes on the path that two columns share.
	 */
	private int commonLevel(int a, int b) {
		ArrayList<SchemaNode> pathA = leaves.get(a).getPath();
		ArrayList<SchemaNode> pathB = leaves.get(b).getPath();
		int level = 0;
		for (int k = 1; k < Math.min(pathA.size(), pathB.size()) && pathA.get(k) == pathB.get(k); k++) {
			level += pathA.get(k).getElement().isRepeated() ? 1 : 0;
		}
		return level;
	}
}
