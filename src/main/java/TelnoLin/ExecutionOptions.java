package TelnoLin;

/**
 * How a back-end connection runs a statement: at most maxRows rows (0 for all) and at most
 * timeout seconds (0 for no limit).
 */
public class ExecutionOptions {

	public int maxRows;
	public int timeout;
}
