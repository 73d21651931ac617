package TelnoLin;

/**
 * The place of an evaluator node or a row value in its parent: a name and a position.
 */
public class RowSchema {
	private final String name;
	private int index = -1;

	public RowSchema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
