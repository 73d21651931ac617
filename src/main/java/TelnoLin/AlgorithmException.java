package TelnoLin;

/**
 * A digest or cipher algorithm that can't be created or used.
 */
public class AlgorithmException extends CryptoException {

	public AlgorithmException(String message) {
		super(message);
	}
}
