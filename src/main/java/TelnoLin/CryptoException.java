package TelnoLin;

/**
 * A failure of a cryptographic provider or algorithm.
 */
public class CryptoException extends Exception {

	public CryptoException(String message) {
		super(message);
	}
}
