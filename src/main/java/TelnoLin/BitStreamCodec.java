/*
 * Fixed 24-byte (192-bit) BitStream whose BitValue reads and writes all use offset 0.
 */
package TelnoLin;

class BitStreamCodec extends BitStream {

	public void writeBits(BitValue value) {
		write(value, 0);
	}

	public BitValue readBits() {
		return BitValue.fromRaw(read(0));
	}

	public BitStreamCodec() {
		setBuffer(allocate(24L));
		setBitLength(192);
	}
}
