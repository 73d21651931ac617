package EvviLor;

import TelnoLin.Connection;
import TelnoLin.LogCategory;
import TelnoLin.RewriteContext;

/**
 * Helpers of the query rewriters.
 */
final class RewriteSupport {

	private RewriteSupport() {
	}

	/**
	 * The monitor of a rewrite: the log of its connection (errors at verbosity 1, others at 2), or
	 * none without a connection.
	 */
	static MessageMonitor monitor(RewriteContext options) {
		Connection conn = options == null ? null : options.getConnection();
		if (conn == null)
			return NullMonitor.INSTANCE;
		return (message, severity) -> conn.log(severity == Severity.ERROR ? 1 : 2, LogCategory.ROOT.child("Engine"),
				severity + ": " + message.getText());
	}
}
