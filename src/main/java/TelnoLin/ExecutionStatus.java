package TelnoLin;

/**
 * What a source made of a request: Complete when it ran it, Failed when it couldn't.
 */
public enum ExecutionStatus {
	Complete, Failed
}
