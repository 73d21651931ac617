/*
 * Subclass of ProviderBaseException with empty and message constructors.
 */
package TelnoLin;

public class ProviderException extends ProviderBaseException {
    public ProviderException() {
    }

    public ProviderException(String message) {
    	super(message);
    }
}
