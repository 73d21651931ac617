package TelnoLin;

/**
 * Takes bytes as a writer hands them on.
 */
public interface ByteSink {

	void write(byte[] buf, int offset, int count) throws Exception;
}
