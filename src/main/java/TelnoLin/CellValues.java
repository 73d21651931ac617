package TelnoLin;

import java.sql.Types;

/**
 * EMPTY, the operand that stands for a missing CASE value (a searched CASE WHEN cond THEN ...):
 * evaluated, it gives itself, the empty Cell.
 */
public final class CellValues extends Expression implements Cell {
	public static final CellValues EMPTY = new CellValues();

	private CellValues() {
	}

	public Object getValue() {
		return null;
	}

	public int getType() {
		return Types.NULL;
	}

	public int getScale() {
		return 0;
	}

	@Override
	public Cell eval(EvalContext ctx) {
		return this;
	}

	@Override
	public Object evaluate(EvalContext ctx) {
		return null;
	}

	@Override
	public int getSqlType() {
		return Types.NULL;
	}

	@Override
	public Object clone() {
		return this;
	}

	@Override
	public String toString() {
		return "";
	}
}
