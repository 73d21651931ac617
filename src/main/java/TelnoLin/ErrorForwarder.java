/*
 * Keeps the listener only when it is an ErrorListener; onError forwards the code and message to
 * it, or drops them otherwise.
 */
package TelnoLin;

/*
	Passes error events on to a listener.
*/

class ErrorForwarder extends ErrorEventBase {

	private ErrorListener listener;
	
	public ErrorForwarder(Object listener, Object base) {
		super(listener, base);
	
		if(listener instanceof ErrorListener)
			this.listener = (ErrorListener)listener;
	}
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		if(listener!=null) {
			listener.onError(errorCode,errorMessage);
		}
	}

}
