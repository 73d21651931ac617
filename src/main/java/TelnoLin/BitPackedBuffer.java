package TelnoLin;

/**
 * Values of one bit-packed run of the RLE / bit-packed hybrid encoding, unpacked 8 at a time by
 * the little-endian decoder of the run's bit width.
 */
abstract class BitPackedBuffer {
	private final ValueDecoder decoder;
	protected int[] values = new int[0];
	private int size;

	protected BitPackedBuffer(int bitWidth) {
		decoder = new ProtocolFactories.ExtendedProtocolFactory().createElement(bitWidth);
	}

	public int get(int index) {
		return values[index];
	}

	public int size() {
		return size;
	}

	public void setSize(int size) {
		if (values.length < size) {
			values = new int[size];
		}
		this.size = size;
	}

	/**
	 * Unpacks the 8 values stored in bitWidth bytes from inPos into positions outPos to outPos+7.
	 */
	public void unpack8Values(byte[] in, int inPos, int outPos) {
		decoder.unpack8Values(in, inPos, values, outPos);
	}
}
