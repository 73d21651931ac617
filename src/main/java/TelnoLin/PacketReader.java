/*
 * Serves a packet's payload from one array with a position that only moves forward, giving -1 at
 * the end as an InputStream does.
 */
package TelnoLin;

/**
 * Reads the payload of a packet.
 */
class PacketReader extends BinaryReader {

	private final byte[] data;
	private int position;

	PacketReader(byte[] data) {
		this.data = data;
	}

	@Override
	public int read() {
		return position < data.length ? data[position++] & 0xFF : -1;
	}

	@Override
	public boolean isEof() {
		return position >= data.length;
	}

	@Override
	public int read(byte[] ar, int off, int len) {
		// Once every byte is read, n is zero or less, so -1 is returned even for a request of zero
		// bytes.
		int n = Math.min(len, data.length - position);
		if (n <= 0)
			return -1;
		System.arraycopy(data, position, ar, off, n);
		position += n;
		return n;
	}
}
