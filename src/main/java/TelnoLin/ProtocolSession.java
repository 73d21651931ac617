package TelnoLin;

import java.net.Socket;

/**
 * A session of a server with one client, configured by the server when it is created.
 */
abstract class ProtocolSession {

	protected SessionOptions options;

	void configure(SessionOptions options) {
		this.options = options;
	}

	/**
	 * Serves the client on the socket until it quits or the connection ends; then closes it.
	 */
	abstract void serve(Socket socket);

	/**
	 * Ends the session from outside (the server stops).
	 */
	abstract void close();

	/**
	 * The user logged in, null before the login.
	 */
	abstract String getUser();
}
