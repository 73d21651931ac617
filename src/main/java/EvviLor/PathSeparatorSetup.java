/*
 * Sets the separator from the connection's PathSeparator property, defaulting to an underscore,
 * then runs the inherited configuration.
 */
package EvviLor;

import TelnoLin.Connection;

public class PathSeparatorSetup extends ConfigurationHandler {
	@Override
	public void configure(Context context) throws ProcessingException {
		// The context must hold a Connection under "connection", or the cast or lookup fails.
		Connection connection = (Connection) context.getAttribute("connection");
		setSeparator(new SeparatorSetting(TextUtil.orDefault(connection.getProperty("PathSeparator"), "_"), true, true));
		super.configure(context);
	}
}
