package TelnoLin;

/**
 * A way of storing passwords and of checking what a client sends against the stored form.
 */
abstract class Scrambler {

	/**
	 * The stored form of a password.
	 */
	public abstract String scramble(String password) throws Exception;

	/**
	 * Whether the client's answer matches the stored password.
	 */
	public abstract boolean verify() throws Exception;
}
