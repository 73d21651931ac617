package TelnoLin;

/**
 * The operators of a Comparison. IS and IS_NOT compare with NULL; IN takes an InListNode.
 */
public enum ComparisonOperator {
	EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
	IS("IS"), IS_NOT("IS NOT"), LIKE("LIKE"), IN("IN");

	private final String symbol;

	ComparisonOperator(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
