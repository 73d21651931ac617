package TelnoLin;

/**
 * The base of the errors a data provider raises.
 */
public class ProviderBaseException extends Exception {

	public ProviderBaseException() {
	}

	public ProviderBaseException(String message) {
		super(message);
	}
}
