package TelnoLin;

/**
 * The operators of a LogicalExpression.
 */
public enum LogicalOperator {
	And, Or
}
