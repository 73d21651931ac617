/*
 * Evaluates SQL NOT in three-valued logic: the operand's value is turned into a Boolean, and the
 * negation is returned.
 */
package TelnoLin;

import java.util.Collections;
import java.util.List;

/**
 * NOT operand; NOT NULL is NULL.
 */
public class NotNode extends Condition {
	private Expression operand;

	public NotNode(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public List<Expression> getChildren() {
		return Collections.singletonList(operand);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		Boolean v = ValueComparator.toBoolean(operand.evaluate(ctx));
		// TRUE gives FALSE, FALSE gives TRUE, and an unknown (null) operand stays null.
		return v == null ? null : Boolean.valueOf(!v.booleanValue());
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// The match is by identity, so only that very node is swapped; any other argument leaves
		// the operand as it is.
		if (operand == oldChild)
			operand = newChild;
	}

	@Override
	public Object clone() {
		return new NotNode(copy(operand));
	}

	@Override
	public String toString() {
		return "NOT " + operand;
	}
}
