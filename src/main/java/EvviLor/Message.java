package EvviLor;

/**
 * A message of the query rewriters, and the pieces of the lists they give.
 */
public final class Message {
	public static final Message NO_TABLE_SELECT = new Message(
			"The select list names no column of its table; the query gives one row for each row of the table.");
	public static final Message UNAGGREGATED_COLUMNS = new Message("The rows are read with the columns:");
	public static final Message LIST_ITEM = new Message(" ");
	public static final Message LINE_END = new Message(";");

	private final String text;

	private Message(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * The message with the detail as its text.
	 */
	public Message withDetail(String detail) {
		return new Message(detail);
	}

	@Override
	public String toString() {
		return text;
	}
}
