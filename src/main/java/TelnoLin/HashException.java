package TelnoLin;

/**
 * A hash function given settings it can't work with.
 */
public class HashException extends CryptoException {

	public HashException(String message) {
		super(message);
	}
}
