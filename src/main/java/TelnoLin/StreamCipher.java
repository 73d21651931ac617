package TelnoLin;

/**
 * A cipher that encrypts or decrypts a buffer in place, keeping its state between calls.
 */
interface StreamCipher {

	void setKey(byte[] key);

	/**
	 * Returns the cipher to its starting state.
	 */
	void reset();

	/**
	 * Encrypts (or decrypts) the first len bytes of buf in place; returns the number processed.
	 */
	int process(byte[] buf, int len, boolean forEncryption);
}
