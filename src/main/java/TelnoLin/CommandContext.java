package TelnoLin;

/**
 * A command sent to the provider chain's executeCommand.
 */
public class CommandContext {
	private final RequestInfo info;

	public CommandContext(RequestInfo info) {
		this.info = info;
	}

	public RequestInfo getRequestInfo() {
		return info;
	}

	/**
	 * Same as getRequestInfo.
	 */
	public RequestInfo getDetails() {
		return info;
	}
}
