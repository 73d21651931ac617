package TelnoLin;

/**
 * Writes a filter as the engine's SQL reads it.
 */
public final class FilterFormatter {
	private static final FilterFormatter INSTANCE = new FilterFormatter();

	private FilterFormatter() {
	}

	public static FilterFormatter getInstance() {
		return INSTANCE;
	}

	public String format(FilterExpression filter) {
		return filter.toString();
	}
}
