package TelnoLin;

/**
 * The columns of one row group, ready for record assembly: one Argument per column, in schema
 * order. A record is read by starting at the first argument and following children until null.
 */
public class Arguments {
	private final Argument[] arguments;

	Arguments(Argument[] arguments) {
		this.arguments = arguments;
	}

	public Argument[] getArguments() {
		return arguments;
	}

	/**
	 * A column in the record assembly: its cursor, its schema node (whose path runs from the root),
	 * its highest definition level (minLevel: an entry at this level has a value) and highest
	 * repetition level, and the argument that reads on after the current entry, indexed by the
	 * repetition level of the cursor's next entry (always 0 for a column that does not repeat).
	 */
	public static class Argument {
		public final ValueCursor cursor;
		public final SchemaNode node;
		public final int minLevel;
		public final int repeatLevel;
		public final Argument[] children;

		Argument(ValueCursor cursor, SchemaNode node) {
			this.cursor = cursor;
			this.node = node;
			this.minLevel = node.getElement().definitionLevel;
			this.repeatLevel = node.getElement().repetitionLevel;
			this.children = new Argument[repeatLevel + 1];
		}
	}
}
