package TelnoLin;

/**
 * What a source made of an ExecutionRequest.
 */
public class ExecutionResult {
	private final ExecutionStatus status;

	public ExecutionResult(ExecutionStatus status) {
		this.status = status;
	}

	public ExecutionStatus getStatus() {
		return status;
	}
}
