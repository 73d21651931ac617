package TelnoLin;

/**
 * Bit-packed run of width 2 to 8: 8 values take 2 to 8 bytes.
 */
class SmallBitPackedDecoder extends BitPackedBuffer {

	SmallBitPackedDecoder(int bitWidth) {
		super(bitWidth);
	}
}
