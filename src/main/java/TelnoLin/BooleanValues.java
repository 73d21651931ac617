package TelnoLin;

import java.sql.Types;

/**
 * The Cells of TRUE and FALSE.
 */
public final class BooleanValues {
	public static final Cell TRUE = new ValueCell(Boolean.TRUE, Types.BOOLEAN, null);
	public static final Cell FALSE = new ValueCell(Boolean.FALSE, Types.BOOLEAN, null);

	private BooleanValues() {
	}
}
