package TelnoLin;

import java.sql.Types;

/**
 * ROW_NUMBER(): the number of the row among the rows it was evaluated for, from 1.
 */
public class RowNumberExpression extends Expression {
	private long count;

	public TypeInfo getResultType() {
		return new TypeInfo(Types.BIGINT, 19, 19, 0);
	}

	@Override
	public Object evaluate(EvalContext ctx) {
		return Long.valueOf(++count);
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public int getSqlType() {
		return Types.BIGINT;
	}

	@Override
	public Object clone() {
		return new RowNumberExpression();
	}

	@Override
	public String toString() {
		return "ROW_NUMBER()";
	}
}
