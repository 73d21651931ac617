package TelnoLin;

/**
 * The kinds of ALTER TABLE actions.
 */
public enum AlterType {
	ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN
}
