package TelnoLin;

import java.util.ArrayList;

/**
 * An AND of terms on one context column.
 */
public class ConstraintConjunction extends ArrayList<ConstraintTerm> {

	/**
	 * A copy for the transform, null when it can't take part: ValuePropagation takes values only,
	 * not the columns of join terms.
	 */
	public ConstraintConjunction transform(TransformKind kind) {
		ConstraintConjunction copy = new ConstraintConjunction();
		for (ConstraintTerm t : this) {
			if (kind == TransformKind.ValuePropagation && t.getOperand().isColumn())
				return null;
			copy.add(t);
		}
		return copy;
	}

	/**
	 * A copy whose value operands the decomposer made constants, without the terms that others
	 * imply (a > 5 implies a > 3 and a <> 2; a = 3 implies a >= 1; a term implies itself); null
	 * when a value can't be computed. Column operands stay as they are.
	 */
	public ConstraintConjunction decomposeOrEliminate(ConstraintOperand context, TermDecomposer decomposer, RowMetadata metadata) {
		ConstraintConjunction result = new ConstraintConjunction();
		for (ConstraintTerm t : this) {
			ConstraintOperand operand = t.getOperand();
			if (!operand.isColumn() && !operand.isConstant()) {
				operand = decomposer.decompose(operand);
				if (operand == null)
					return null;
				t = new ConstraintTerm(operand, t.getOperator(), t.getKind());
			}
			boolean implied = false;
			for (ConstraintTerm kept : result)
				implied |= implies(kept, t);
			if (implied)
				continue;
			for (int i = result.size() - 1; i >= 0; i--)
				if (implies(t, result.get(i)))
					result.remove(i);
			result.add(t);
		}
		return result;
	}

	/**
	 * Whether every value that a's comparison with its operand allows also b's allows.
	 */
	private static boolean implies(ConstraintTerm a, ConstraintTerm b) {
		ConstraintOperand x = a.getOperand(), y = b.getOperand();
		if (x.isColumn() || y.isColumn())
			return a.getOperator() == b.getOperator() && x.equals(y);
		if (!x.isConstant() || !y.isConstant())
			return false;
		Object xv = x.getValue().getValue(), yv = y.getValue().getValue();
		if (xv == null || yv == null) // IS [NOT] NULL; a comparison with a value implies IS NOT NULL
			return xv == null && yv == null ? a.getOperator() == b.getOperator()
					: yv == null && b.getOperator() == ComparisonOperator.IS_NOT && a.getOperator() != ComparisonOperator.IS
							&& a.getOperator() != ComparisonOperator.IS_NOT;
		int c = x.compareValue(y); // a's value against b's
		switch (a.getOperator()) {
		case EQUAL:
			return ValueComparator.holds(c, b.getOperator());
		case BIGGER:
			return (b.getOperator() == ComparisonOperator.BIGGER || b.getOperator() == ComparisonOperator.BIGGER_EQUAL
					|| b.getOperator() == ComparisonOperator.NOT_EQUAL) && c >= 0;
		case BIGGER_EQUAL:
			return b.getOperator() == ComparisonOperator.BIGGER_EQUAL && c >= 0
					|| (b.getOperator() == ComparisonOperator.BIGGER || b.getOperator() == ComparisonOperator.NOT_EQUAL) && c > 0;
		case SMALLER:
			return (b.getOperator() == ComparisonOperator.SMALLER || b.getOperator() == ComparisonOperator.SMALLER_EQUAL
					|| b.getOperator() == ComparisonOperator.NOT_EQUAL) && c <= 0;
		case SMALLER_EQUAL:
			return b.getOperator() == ComparisonOperator.SMALLER_EQUAL && c <= 0
					|| (b.getOperator() == ComparisonOperator.SMALLER || b.getOperator() == ComparisonOperator.NOT_EQUAL) && c < 0;
		case NOT_EQUAL:
			return b.getOperator() == ComparisonOperator.NOT_EQUAL && c == 0;
		default:
			return false;
		}
	}
}
