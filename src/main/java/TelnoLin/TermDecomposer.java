package TelnoLin;

/**
 * Turns the value of a constraint, an expression that needs no row, into a constant.
 */
public interface TermDecomposer {

	/**
	 * The constant the operand's expression gives, null when it can't be computed without a row.
	 */
	ConstraintOperand decompose(ConstraintOperand operand);
}
