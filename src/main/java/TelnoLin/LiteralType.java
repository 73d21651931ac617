package TelnoLin;

/**
 * The kinds of SQL literals.
 */
public enum LiteralType {
	STRING, NUMBER, BOOLEAN, NULL
}
