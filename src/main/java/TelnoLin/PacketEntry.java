/*
 * Holds a packet's index, -1 until set, and its data bytes.
 */
package TelnoLin;

class PacketEntry {
	public int index = -1;
	public byte[] data = Constants.DEFAULT_BYTES;
}
