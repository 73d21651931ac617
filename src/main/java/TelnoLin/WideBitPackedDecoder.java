package TelnoLin;

/**
 * Bit-packed run of width 0 or 9 to 32.
 */
class WideBitPackedDecoder extends BitPackedBuffer {

	WideBitPackedDecoder(int bitWidth) {
		super(bitWidth);
	}
}
