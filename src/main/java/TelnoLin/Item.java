package TelnoLin;

/**
 * An entry of an ItemList: its id and its data.
 */
class Item {
	int id;
	byte[] data;

	/**
	 * The data becomes the value's four big-endian bytes.
	 */
	void setValue(int value) {
		data = new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
