package TelnoLin;

/**
 * A forward-only cursor: next() steps to the following element and tells whether there was one;
 * current() gives the element it stands on.
 */
interface RowCursor {

	boolean next() throws Exception;

	Object current();
}
