package EvviLor;

/**
 * The monitor of rewrites nobody follows: it drops their messages.
 */
public final class NullMonitor implements MessageMonitor {
	public static final NullMonitor INSTANCE = new NullMonitor();

	private NullMonitor() {
	}

	public void report(Message message, Severity severity) {
		// nobody follows the rewrite: the message goes nowhere
	}
}
