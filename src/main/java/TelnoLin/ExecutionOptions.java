package TelnoLin;

/**
 * How a back-end connection runs a statement; the server's callers give none (null).
 */
public class ExecutionOptions {
}
