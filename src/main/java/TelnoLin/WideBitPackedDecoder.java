package TelnoLin;

/**
 * Bit-packed run of width 0 or 9 to 32, unpacked by the little-endian decoder of that width.
 */
class WideBitPackedDecoder extends BitPackedBuffer {
	private final ValueDecoder decoder;

	WideBitPackedDecoder(int bitWidth) {
		super(bitWidth);
		decoder = new ProtocolFactories.ExtendedProtocolFactory().createElement(bitWidth);
	}

	public void unpack8Values(byte[] in, int inPos, int outPos) {
		decoder.unpack8Values(in, inPos, values, outPos);
	}
}
