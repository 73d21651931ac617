package TelnoLin;

/**
 * State that can be returned to its start.
 */
public interface Resettable {
	void reset() throws Exception;
}
