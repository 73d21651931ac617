package TelnoLin;

/**
 * The kinds of table constraints.
 */
public enum ConstraintType {
	CHECK
}
