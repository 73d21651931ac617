package TelnoLin;

/**
 * Bit-packed run of width 1: one byte holds 8 values, the first in the lowest bit.
 */
class OneBitPackedDecoder extends BitPackedBuffer {

	OneBitPackedDecoder() {
		super(1);
	}

	public void unpack8Values(byte[] in, int inPos, int outPos) {
		for (int i = 0; i < 8; i++) {
			values[outPos + i] = (in[inPos] >>> i) & 1;
		}
	}
}
