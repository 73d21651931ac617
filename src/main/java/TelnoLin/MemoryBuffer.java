package TelnoLin;

/**
 * Bytes held in memory, such as the footer read from the end of a file.
 */
public class MemoryBuffer {
	byte[] bytes;

	public MemoryBuffer(int capacity) {
		bytes = new byte[capacity];
	}

	/**
	 * Takes the array itself as the contents.
	 */
	public void load(byte[] data) {
		bytes = data;
	}
}
