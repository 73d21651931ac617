package TelnoLin;

/**
 * A unit of work that counts what it did.
 */
interface Task {
	void execute();

	/**
	 * The total counted by the runs so far.
	 */
	long getTotal();
}
