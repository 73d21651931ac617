package TelnoLin;

/**
 * A MySQL server session as DatabaseNameResolver sees it: the database it uses, if any.
 */
interface SessionContext {

	String getDatabase();

	boolean hasDatabase();
}
