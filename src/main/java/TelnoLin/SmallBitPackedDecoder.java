package TelnoLin;

/**
 * Bit-packed run of width 2 to 8: the 8 values fit in one little-endian long.
 */
class SmallBitPackedDecoder extends BitPackedBuffer {

	SmallBitPackedDecoder(int bitWidth) {
		super(bitWidth);
	}

	public void unpack8Values(byte[] in, int inPos, int outPos) {
		long packed = 0;
		for (int i = 0; i < bitWidth; i++) {
			packed |= (long) (in[inPos + i] & 255) << (8 * i);
		}
		for (int i = 0; i < 8; i++) {
			values[outPos + i] = (int) (packed >>> (i * bitWidth)) & ((1 << bitWidth) - 1);
		}
	}
}
