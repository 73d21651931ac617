package TelnoLin;

/**
 * Checks of arguments and of conditions the code relies on.
 */
public final class Preconditions {

	private Preconditions() {
	}

	/**
	 * Fails with IllegalArgumentException when the condition does not hold.
	 */
	public static void checkArgument(boolean condition, String message) {
		if (!condition)
			throw new IllegalArgumentException(message);
	}

	/**
	 * Fails with IllegalStateException when the condition does not hold.
	 */
	public static void require(boolean condition, String message) {
		if (!condition)
			throw new IllegalStateException(message);
	}

	public static void require(boolean condition) {
		require(condition, "Condition not met.");
	}
}
