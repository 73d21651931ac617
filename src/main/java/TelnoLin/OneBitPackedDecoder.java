package TelnoLin;

/**
 * Bit-packed run of width 1: one byte holds 8 values, the first in the lowest bit.
 */
class OneBitPackedDecoder extends BitPackedBuffer {

	OneBitPackedDecoder() {
		super(1);
	}
}
